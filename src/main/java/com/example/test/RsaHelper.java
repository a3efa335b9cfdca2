/*
 * Converts strings to and from RSA ciphertext, with keys given in XML form as Base64 values inside
 * tags such as <Modulus> and <Exponent>. jiami parses a public key from the caller's XML, encrypts
 * the UTF-8 bytes through a shared PKCS#1 Cipher and returns MIME Base64. jiemi reads the
 * private-key XML from the file at address, so setAddress must run first when the default path
 * does not apply; it then Base64-decodes and decrypts back to a UTF-8 string. getMiddleString
 * pulls each tag's value for both key parsers.
 */
package com.example.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * rsa秘钥工具类
 */
public class RsaHelper 
{
	// 私钥 XML 文件的路径
	private static String address = "D:\\workspace\\Hotel365TomcatXfire\\src\\resources\\spring\\standard";
	// 缓存的加密 Cipher
	public static Cipher cipher = null;
	
	/**
	 * Changes the private-key file for every later jiemi call in the process, since the field is
	 * static.
	 */
	public static void setAddress(String addressOld)
	{
		address = addressOld;
	}
	
	public static String jiami(String shuru, String pubKeyXml)throws Exception
	{
        // The XML is parsed on every call; a null key from a failed parse makes the encryption
        // step throw.
        PublicKey pukkey3 = decodePublicKeyFromXml(pubKeyXml);
       //输出文本，密文
        String soucestring = shuru;
        String encodedata = "";
        try 
        {
        	byte[] soucedata = soucestring.getBytes("utf-8"); //将要加密的字符串转成byte[]
            byte[] encryptdata = encryptData(soucedata,pukkey3);//编码加密后的byte[]
            // The MIME encoder inserts a newline every 76 characters, so long ciphertext spans
            // several lines.
            encodedata = encode64(encryptdata); //byte[]转换成base64
        } catch (Exception e) 
        {
            e.printStackTrace();
            // The exception is printed and still rethrown, so callers see every failure.
            throw e;
        }
        
        return encodedata;
	}
	
	public static String jiemi(String encodedata) throws Exception
	{
		// 此文件是秘钥
		
		String location = address;
		// The key file is read again on every call, with its lines joined without separators.
		String pirxml3 = readFileByLines(location);
		PrivateKey  pirKey3 = decodePrivateKeyFromXml(pirxml3);
		
		// The MIME decoder skips the newlines that encode64 added; malformed Base64 gives null,
		// which then fails in decryptDataRsa as a RuntimeException.
		byte[] eddata = decode64(encodedata);
		byte[] dedata = decryptDataRsa(eddata,pirKey3);
		
		String reString = null;
		try {
			reString = new String(dedata,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return reString;
	}
	
	public static String readFileByLines(String fileName) throws Exception
    {
        File file = new File(fileName);
        BufferedReader reader = null;
        String tempString = null;
        String returnString = "";
        // A missing file is reported by throwing rather than by returning an empty string.
        if (!file.exists())
        {
            throw new Exception("\ufffd\u013c\ufffd\u00b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd");
        }
        try 
        {
            // 一次读入一行，直到读入null为文件结束
        	
            reader = new BufferedReader(new FileReader(file));
            
            // Line terminators are dropped, so a key split over lines becomes one string; an
            // IOException mid-read returns what was read so far.
            while ((tempString = reader.readLine()) != null) 
            {
                returnString += tempString;
            }
        } catch (IOException e) 
        {
            e.printStackTrace();
        } finally 
        {
            // Close failures are ignored so they never replace the result already built.
            if (reader != null) 
            {
                try 
                {
                    reader.close();
                } catch (IOException e) 
                {
                }
            }
        }
        
        return returnString;
    }
	
	/// <summary>  
    /// 加密数据，
    /// </summary>  
    /// <param name="sourcestring">待加密的数据</param>  
    /// <returns>加密后的数据</returns>  
    public static synchronized byte[] encryptData(byte[] sourcestring,PublicKey key) 
    {    
        
        // RSA加密
        byte[] encryptdata = null;
        try {
        	// The Cipher is created once and reused; the method is synchronized because one shared
        	// Cipher cannot run init and doFinal for two threads at once.
        	if (cipher == null)
        	{
        		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        	}
        	// Re-initialising on each call lets the single Cipher serve any public key.
        	cipher.init(Cipher.ENCRYPT_MODE, key);
        	
            // PKCS#1 v1.5 padding caps input at the modulus size in bytes minus 11: for a 1024-bit
            // key, 128 - 11 = 117 bytes; longer input makes doFinal throw.
            encryptdata = cipher.doFinal(sourcestring);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        return encryptdata;
    }
    
    /**  
     * 从XML中解析rsa公钥  
     */  
    public static PublicKey decodePublicKeyFromXml(String key){  
        //处理字符串，去除换行符  
        String newkey = key.replaceAll("\r", "").replaceAll("\n", "");  
          
        //取XML中的模  
        BigInteger modulus = new BigInteger(1, decode64( getMiddleString(newkey,"<Modulus>","</Modulus>",false) ));  
        //取XML中的指数  
        BigInteger publicExponent = new BigInteger(1, decode64(getMiddleString(newkey,"<Exponent>","</Exponent>",false)));  
       
        //产生rsa公钥  
        RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modulus, publicExponent);  
        //生成公钥  
        PublicKey pubKey = null;  
        // The BigIntegers above read the decoded bytes as unsigned, so a modulus with its top bit
        // set stays positive; a missing tag yields an empty string that decodes to zero. Any
        // key-generation failure is swallowed, leaving pubKey null.
        try {  
            KeyFactory keyf = KeyFactory.getInstance("RSA");  
            pubKey = keyf.generatePublic(rsaPubKey);  
        } catch(Exception e){   
        }  
        return pubKey;  
    }
    
    /**  
     * base64编码字符串  
     */  
    public static String encode64(byte[] b){
        //返回Base64编码过的字节数组字符串(每76个字符换行)  
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(b);  
    }  
      
    /**  
     * base64解码字符串  
     */  
    public static byte[] decode64(String str){
        byte[] b = null;  
        try {  
            // The MIME decoder ignores line breaks and other non-alphabet characters; bad padding
            // throws IllegalArgumentException, swallowed here so null is returned.
            b = Base64.getMimeDecoder().decode(str);  
        } catch (IllegalArgumentException e) {  
        }  
        //解码  
        return b;     
    }  
    
    /**
     *
     * * 获取中间字符串
     *

     *

     * @param text  原始内容

     * @param strHead  左边开始分隔符

     *

     * @param strFoot  右边结束分隔符

     *

     * @param KMode  保留模式 true:保留前后分隔符， false:不保留前后分隔符

     *

     * @return 返回获取的值

     */
     public static String getMiddleString(String text,String strHead,String strFoot,boolean KMode)

     {

        String strRet = "";

        try

        {

            int iStart, iEnd;

            if (strHead == null || strHead.isEmpty())
                iStart = 0;

            else
            	
            	// 起始偏移位
                iStart = text.indexOf(strHead);

            if (strFoot == null || strFoot.isEmpty())
                 iEnd = text.length();

            else
            	// 开始偏移位的长度
                iEnd = text.indexOf(strFoot, iStart + strHead.length());

            // A missing foot extends the match to the end of the text.
            if (iEnd < 0) iEnd = text.length();

            // A missing head leaves iStart at -1 and the result empty.
            if (iStart >= 0 && iEnd >= 0)

            {

            	 // Example: text "a<X>bc</X>", head "<X>", foot "</X>" gives iStart 1 and iEnd 6,
            	 // so false returns "bc" and true returns "<X>bc</X>".
            	 if (KMode)
                     strRet = text.substring(iStart, iEnd + strFoot.length());
                 else

                     strRet = text.substring(iStart + strHead.length(), iEnd);
            }
        }

        catch(Exception e)

        {

            // An out-of-range substring lands here, e.g. KMode true with a missing foot, where
            // iEnd is already text.length().
            strRet = "";

        }

        return strRet;

    }
    
    /**  
             * 从XML中解析rsa私钥  
             */  
            public static PrivateKey decodePrivateKeyFromXml(String keystring){  
          
                //处理字符串，去除换行符  
                String newkey = keystring.replaceAll("\r", "").replaceAll("\n", "");  
                //取XML中的模  
                BigInteger modulus = new BigInteger(1, decode64( getMiddleString(newkey,"<Modulus>","</Modulus>",false) ));  
                //取XML中的指数  
                BigInteger publicExponent = new BigInteger(1, decode64( getMiddleString(newkey,"<Exponent>","</Exponent>",false) ));
                //<D>  
		        BigInteger d       = new BigInteger(1, decode64( getMiddleString(newkey,"<D>","</D>",false) ));  
		        //<P>  
		        BigInteger p       = new BigInteger(1, decode64( getMiddleString(newkey,"<P>","</P>",false) ));  
		        //<Q>  
		        BigInteger q       = new BigInteger(1, decode64( getMiddleString(newkey,"<Q>","</Q>",false) ));  
		        //<DP>  
		        BigInteger dp      = new BigInteger(1, decode64( getMiddleString(newkey,"<DP>","</DP>",false) ));  
		        //<DQ>  
		        BigInteger dq      = new BigInteger(1, decode64( getMiddleString(newkey,"<DQ>","</DQ>",false) ));  
		        //<InverseQ>  
		        BigInteger inverseQ = new BigInteger(1, decode64( getMiddleString(newkey,"<InverseQ>","</InverseQ>",false) ));  
		          
		        //产生rsa私钥  
		        RSAPrivateCrtKeySpec rsaPriKey = new RSAPrivateCrtKeySpec(modulus, publicExponent, d, p, q, dp, dq, inverseQ);  
		         
		         
		        //生成私钥  
        		PrivateKey priKey = null;  
                // As with the public key, a failed generatePrivate is swallowed and null is
                // returned, which makes jiemi's decryption throw.
                try {  
                    KeyFactory keyf = KeyFactory.getInstance("RSA");  
                    priKey = keyf.generatePrivate(rsaPriKey);  
                } catch(Exception e){   
                }  
                return priKey;  
            }

            /**
             * 用私钥解密
             *
             * @param Encryptedtext
             *            密文
             * @param privateKey
             *            私钥
             * @return 解密后的数据
             */
            public static byte[] decryptDataRsa(byte[] Encryptedtext, PrivateKey privateKey) {
                Cipher cipher;
                byte[] returnByte = null;
                try {
                    // A new Cipher per call means no shared state; plain "RSA" takes the
                    // provider's default mode and padding, which must match the PKCS#1 padding
                    // used by encryptData.
                    cipher = Cipher.getInstance("RSA");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    returnByte = cipher.doFinal(Encryptedtext);
                } catch (Exception e) {
                    // A wrong key or null input surfaces as a RuntimeException.
                    throw new RuntimeException(e);
                }
                return returnByte;
            }
}
