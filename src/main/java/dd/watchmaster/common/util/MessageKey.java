/*
 * Maps each wearable message path to a numeric channel id, so a message can be identified by the
 * path string it carries or by its int id. Both static find methods scan values() in declaration
 * order and return null when nothing matches. The equals overloads compare against one of the two
 * fields.
 */
package dd.watchmaster.common.util;

import org.apache.commons.lang3.StringUtils;

public enum MessageKey {
	NULL("/null",-100),
	CONNECT("/connect",0),
	FILE_TRANSFER("/fileTranser",-1),

	MSG_DATA_PHONE_BATTERY_PATH("/data/phone_battery/",401),
	MSG_DATA_SEND_WATCHFACE("/data/send_watchface/",402),
	MSG_DATA_PREVIEW("/data/preview",403),
	MSG_DATA_WEATHER_CUR("/data/weather/cur",404),
	MSG_DATA_WEATHER_FORE("/data/weather/fore",405),
	MSG_DATA_WATCHFACE("/watchface",406),


	MSG_REQUEST_APPLY_WATCHFACE("/requset/apply_watchface/",502),
	MSG_REQUEST_SETUP("/request/setup/",503),
	MSG_REQUEST_PHONE_BATTERY("/request/phone_battery/",504),
	MSG_REQUEST_WATCHFACE("/request/watchface/",505),
	MSG_REQUEST_CONFIGURE("/configure/",506),
	MSG_REQUEST_PREVIEW("/request/preview/",507),
	MSG_REQUEST_WEATHER_CUR("/request/weather/cur",508),
	MSG_REQUEST_WEATHER_FORE("/request/weather/fore",509),
	MSG_RESULT_APPLY_WATCHFACE("/result/apply_watchface/",601),
	MSG_RESULT_SENDED_WATCHFACE("/result/watchface/",602),
	MSG_REQUEST_WATCH_INFO("/request/watchinfo",603),

	MSG_RESULT_WATCH_INFO("/result/watchinfo",604),
	;





	String path;
	int channelId;

	private MessageKey(String path,int channelId){
		this.path = path;
		this.channelId = channelId;
	}

	public String getPath() {
		return path;
	}
	public int getChannelId(){
		return channelId;
	}



	/**
	 * Matches the path exactly, trailing slash included: "/request/setup/" finds
	 * MSG_REQUEST_SETUP, but "/request/setup" returns null. A null or empty key returns null
	 * without scanning.
	 */
	public static MessageKey find(String key){
		if(StringUtils.isEmpty(key)) return null;


		for(MessageKey f : MessageKey.values()){
			if(StringUtils.equals(f.getPath(), key)){
				return f;
			}
		}
		return null;
	}

	/**
	 * The first constant with this id wins; an id no constant uses, such as 700, yields null.
	 */
	public static MessageKey find(int channelId){

		MessageKey result = null;
		for(MessageKey  f : MessageKey.values()) {
			if (f.getChannelId() == channelId) {
				result = f;
				break;
			}
		}
		return result;
	}

	/**
	 * These overloads do not override Object.equals(Object); the int form compares channelId and
	 * the String form compares path.
	 */
	public boolean equals(int key){
		return this.channelId == key;
	}
	public boolean equals(String key){
		return StringUtils.equals(this.path,key);
	}
}
