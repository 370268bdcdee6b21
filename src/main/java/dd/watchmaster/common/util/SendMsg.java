/*
 * A message envelope turned into JSON with Gson: getData and getJson serialize the path, key and
 * map fields, and from rebuilds an instance from those bytes, filling key from path when needed.
 * Values read back through Gson come in as Gson's default types, so numbers arrive as Double,
 * which the typed getters convert.
 */
package dd.watchmaster.common.util;

import android.content.Intent;

import com.google.gson.Gson;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SendMsg {
	/**
	 * Being static, it is not written by Gson; it is the Intent action that getIntent uses.
	 */
	public static final transient String ACTION_MSG_RECEIVED = "sendMsg";
	
	private String path = null;
	private MessageKey key = null;	
	private HashMap<String, Object> map = new HashMap<String, Object>();
	
	public SendMsg(MessageKey key){
		this.key = key;
		this.path = key.getPath();
	}
	
	public void put(String key, Object value){
		map.put(key, value);
	}
	
	public byte[] getData(){
		// Encodes with the platform default charset, the same one from and getIntent use to
		// decode.
		return new Gson().toJson(this).getBytes();
	}
	
	public MessageKey getKey(){
		return key;
	}
	public String getPath(){
		// key takes precedence over path whenever it is set.
		return key!=null?key.getPath():path;
	}
	public int getChannelId(){
		return key.getChannelId() ;
	}
	
	/**
	 * Any failure returns null instead of throwing, including null data or input that parses to
	 * null. A path with no matching MessageKey leaves key null.
	 */
	public static SendMsg from(byte[] data){
		SendMsg msg = null;
		try{
			String str = new String(data);
			msg = new Gson().fromJson(str, SendMsg.class);
			if(msg.key == null && msg.path !=null){
				msg.key = MessageKey.find(msg.path);
			}
		}catch(Exception e) {
			msg = null;
		}
		return msg;
	}
	

	/**
	 * Only Double values convert: a stored 7 becomes 7.0 after a Gson round trip and yields 7. A
	 * value put as an Integer and read before serialization gives 0, as does a missing key.
	 */
	public int getInt(String key){
		if(map.containsKey(key)) {
			if(map.get(key) instanceof Double)
            	return ((Double)map.get(key)).intValue();
        }
        return 0;
    }

	public long getLong(String key){
		if(map.containsKey(key)) {
			if(map.get(key) instanceof Double)
				return ((Double)map.get(key)).longValue();
        }
        return 0;
    }


    public String getString(String key){
        // Returns the value cast to String, so a non-String value throws ClassCastException.
        return map.containsKey(key) ? (String)map.get(key) : null;
    }


    public static Intent getIntent(byte[] data){
        Intent intent = new Intent(ACTION_MSG_RECEIVED);
        intent.putExtra("json", new String(data));
        return intent;
    }
    public String getJson(){
        return new Gson().toJson(this);
    }
	/**
	 * Accepts a Boolean or the exact string "true"; anything else, including a missing key, gives
	 * false.
	 */
	public Boolean getBoolean(String key) {
        if(map.containsKey(key)) {
			Object value = map.get(key);
			if(value instanceof Boolean)
				return (Boolean) map.get(key);
			if(value instanceof String) {
				return StringUtils.equals("true", (String) value);
			}
		}
        return false;
	}
}
