/*
 * Stores the values of the listed property names encrypted through CryptoTool on setProperty and
 * decrypts them on the two-argument getProperty; all other names pass through unchanged.
 */
package apps.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesWithCrypto extends Properties{

	private static final long serialVersionUID = 6288999730127047929L;
	private static final String spublickey = "PUBLIC_KEY_PLACEHOLDER";
	
	private List<String> cryptoFields=new ArrayList<String>();
	private CryptoTool cryptoTool=new CryptoTool();
	
	public PropertiesWithCrypto(List<String> cryptofields){
		super();
		// Names are copied, so later changes to the caller's list have no effect; matching uses
		// exact string equality.
		cryptoFields.addAll(cryptofields);
	}
	
	public String getProperty(String name,String defaultValue){
		String value=super.getProperty(name,defaultValue);
		Logger.d("PropertiesWithCrypto", "name:"+name+" value:"+value);
		try {
			Logger.d("PropertiesWithCrypto", "cryptoFields.indexOf(name):"+cryptoFields.indexOf(name));
			if(cryptoFields.indexOf(name)!=-1){
				// A returned default is decrypted too, so it must already be encrypted; if
				// decryption throws, the raw value is returned.
				value=cryptoTool.getDecString(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Object setProperty(String name,String value){
		try {
			if(cryptoFields.indexOf(name)!=-1){
				// If encryption throws, the plain value is stored instead.
				value=cryptoTool.getEncString(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.setProperty(name, value);
	}

}
