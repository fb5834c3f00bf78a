/*
 * Sends purchase text messages over the Wireless Messaging API on a background thread and reports
 * the outcome to a PurchasePanel. checkPhase fills in the text and destination in two steps. send
 * starts the thread and marks the request pending. When update is called, it waits for the
 * thread's sent flag, then either sends again until the panel's orderCount is reached or calls
 * purchaseItem with the stored code, or with -1 on failure.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	private String message;
	private String address;
	private PurchasePanel battle;
	private boolean sent;
	private boolean failed;
	private boolean pending;
	private int resultCode;

	public SmsSender(PurchasePanel panel) {
		this.battle = panel;
	}

	public final boolean checkPhase(int phase) {
		// The text and the number come from the smsPrefix, smsCommand and smsPhoneNum keys of /bin/sms.txt.
		Object entry = new String[] { ResourceConfig.smsPrefix + ResourceConfig.smsCommand[0], ResourceConfig.smsPhoneNum };

		// Phases 0 and 1 return false and any later phase true, so a caller stepping upward stops
		// after both fields are set.
		switch(phase) {
		case 0:
			this.message = ((String[])entry)[0];
			return false;
		case 1:
			this.address = ((String[])entry)[1];
			return false;
		default:
			return true;
		}
	}

	private final void sendSms() {
        // Read by GameCanvasScreen.pause and showNotify.
        PurchasePanel.paused = true;
		Game.pauseMusic();
		(new Thread() {
            private final SmsSender owner;

            {
                owner = SmsSender.this;
            }

            public final void run() {
                MessageConnection connection = null;
                try {
                    connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(SmsSender.getAddress(this.owner)).toString());
                    TextMessage textMessage;
                    (textMessage = (TextMessage) connection.newMessage("text")).setPayloadText(SmsSender.getMessage(this.owner));
                    connection.send(textMessage);
                    connection.close();
                    SmsSender.setSent(this.owner, true);
                } catch (Exception e) {
                    try {
                        SmsSender.setFailed(this.owner, true);
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                } finally {
                    // Set in finally as well, so update sees completion after a failure too;
                    // failed tells the two apart.
                    SmsSender.setSent(this.owner, true);
                    System.gc();
                }

            }
        }).start();
	}

	/**
	 * With orderCount 3, three messages go out one at a time, sentCount rising 1, 2, 3, before
	 * purchaseItem gets resultCode. A failure reports -1 without counting that message.
	 */
	public final void update() {
		if(this.pending && this.sent) {
			if(!this.failed) {
				PurchasePanel panel = this.battle;
				++panel.sentCount;
				if(this.battle.sentCount < this.battle.orderCount) {
					this.sent = false;
					this.failed = false;
					this.pending = false;
					this.send(this.resultCode);
					return;
				}

				this.battle.purchaseItem(this.resultCode);
			} else {
				this.battle.purchaseItem(-1);
			}

			this.sent = false;
			this.failed = false;
			this.pending = false;
		}

	}

	public final void send(int code) {
		this.sendSms();
		this.resultCode = code;
		// pending is set after the thread starts, and update needs both pending and sent.
		this.pending = true;
	}

	/**
	 * Static accessors let the anonymous sending thread read and set this sender's fields.
	 */
	public static final String getAddress(SmsSender sender) {
		return sender.address;
	}

	public static final String getMessage(SmsSender sender) {
		return sender.message;
	}

	public static final boolean setSent(SmsSender sender, boolean value) {
		return sender.sent = value;
	}

	public static final boolean setFailed(SmsSender sender, boolean value) {
		return sender.failed = value;
	}

}
