/*
 * Pairs a MessageKey with a send Status, and the status defaults to SUCCESS when only the key is
 * given; listeners receive it through ResultListener. isSuccess is true only for SUCCESS, so
 * SENDING also counts as not successful.
 */
package dd.watchmaster.common.util;

public abstract class SendMessageResultInfo {
	public interface ResultListener {
		void onResult(SendMessageResultInfo result);
	}
	
	private MessageKey msgKey;
	private Status status;
	
	public SendMessageResultInfo(MessageKey msgKey) {
		this(msgKey, Status.SUCCESS);
	}
	
	public SendMessageResultInfo(MessageKey msgKey, Status status) {
		this.msgKey = msgKey;
		this.status = status;
	}
	
	public MessageKey getMsgKey() {
		return msgKey;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public boolean isSuccess() {
		return status == Status.SUCCESS;
	}
	
	public static enum Status {
		SUCCESS,
		SENDING,
		SENDING_ERROR,
		NO_FIND_DEVICE,
		NO_FIND_WATCHAPP,
		REQUIRE_SUBSCRIBED;
		
		/**
		 * errorCode lives on the shared enum constant, so every result holding that Status sees
		 * the last value set. getErrorString uses it only for the two not-found statuses and
		 * returns null for the rest.
		 */
		private int errorCode;
		
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorString() {
			if(this==NO_FIND_DEVICE) {
				return "not connected [" + errorCode + "]";
			} else if(this==NO_FIND_WATCHAPP) {
				return "not avaliable [" + errorCode + "]";
			}
			return null;
		}
	}
}
