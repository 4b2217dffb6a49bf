package com.cyvivia.projects.testit.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.RemoteInput;

/**
 * <pre>
 * This receiver is invoked when the user submits a quick reply directly from the
 * notification via voice or text. The user's message is retrieved and logged.
 * </pre>
 */
public class MessageReplyReceiver extends BroadcastReceiver {

  private static final String TAG = MessageReplyReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {

    // Only this reply action is handled; an intent with any other action is ignored without
    // logging.
    if ("com.cyvivia.projects.testit.activity.ACTION_MESSAGE_REPLY".equals(intent.getAction())) {

      // Get the conversation ID from the PendingIntent
      int conversationId = intent.getIntExtra("conversation_id", -1);

      // Get the message text from the remote input
      CharSequence repliedMessage = getMessageText(intent);
      // conversationId is -1 when the extra is absent, and repliedMessage may be null, which
      // string concatenation logs as "null".
      Log.d(TAG, "Got reply (" + repliedMessage + ") for ConversationId " + conversationId);

    }
  }

  /**
   * Obtain the text send by the user from the RemoteInput object.
   *
   * @param intent the received intent that contains the reference to the RemoteInput.
   * @return the CharSequence send by the user, or null if there are no results.
   */
  private CharSequence getMessageText(Intent intent) {
    // Returns null when the intent carries no RemoteInput results; the key below must match the
    // one the reply action was built with.
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    if (remoteInput != null) {
      return remoteInput.getCharSequence("extra_voice_reply");
    }
    return null;
  }
}
