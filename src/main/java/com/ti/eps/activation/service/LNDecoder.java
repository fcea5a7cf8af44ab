/*
 * Decodes and checks dash-grouped activation codes written in a 32-character alphabet, where each
 * character carries a 5-bit value. getSpecFromCode strips the dashes and reads a product number
 * from the first two characters and a config number from the third. It then verifies a 10-bit
 * CRC32 tail held in characters 29 and 30 before returning an AuthCodeSpec. getCharValue and
 * getChar map between characters and 5-bit values using the same alphabet. The remaining helpers
 * build big-endian and concatenated byte arrays and render bytes as hex text.
 */
package com.ti.eps.activation.service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

public class LNDecoder
{
    final int CHARSET_COUNT=32;
    final int DATA_CHAR_COUNT=26;
    final int DATA_BYTE_COUNT=16;
    /**
     * Position in this string is the 5-bit value of a code character. It holds 32 distinct
     * characters, matching CHARSET_COUNT, so getCharValue and getChar are exact inverses for its
     * members.
     */
    final String charsetStr = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    final String configNames[] = {"Reserved for Legacy", "Single User License (Perpetual)", "School User License (Perpetual)",
            "Volume Perpetual License", "Concurrent Perpetual License", "Volume Subscription License", "Concurrent Subscription License"};
    byte charset[];
    
    
    public LNDecoder() throws UnsupportedEncodingException
    {
        // Byte copy of the alphabet, searched by getCharValue. The characters are all ASCII, so
        // each byte equals its char code.
        charset = charsetStr.getBytes();
    }

  public AuthCodeSpec getSpecFromCode(String authCode) throws Exception
    {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("AuthCode: " + authCode + " \n");
        // Dashes are only grouping. Removing them makes the fixed offsets below (0, 1, 2, 29, 30)
        // count code characters only. After this the code must have at least 31 characters, or
        // charAt and substring throw.
        if(authCode.indexOf("-")>=0){
            StringTokenizer tokens = new StringTokenizer(authCode,"-");
            authCode= "";
            
            while(tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();
                authCode+=token;
            }
        }
        sBuffer.append("AuthCode: " + authCode + " \n");
        char productFirstLetter = authCode.charAt(0);
        char productSecondLetter = authCode.charAt(1);
        char configThirdLetter = authCode.charAt(2);
        // Two 5-bit values form a 10-bit product number: for "BC", B=1 and C=2 give (1<<5)|2 = 34.
        // A character outside the alphabet yields -1 from getCharValue.
        int productNumber = getCharValue(productFirstLetter);
        productNumber = productNumber << 5;
        productNumber = productNumber | getCharValue(productSecondLetter);
        sBuffer.append("Product Number: " + productNumber + " \n");
        int configNumber = getCharValue(configThirdLetter);
        
        AuthCodeSpec spec = new AuthCodeSpec();
        spec.setProductNumber(productNumber);
        spec.setConfig(configNumber);
        
        // compute the code checksum, calculated on the first 29 chars of the AuthCode (less the 2 char checksum)
        byte authCodeBytes[] = new byte[30-1];
        // Only the first 29 characters are checksummed. The byte cast keeps the low 8 bits, which
        // is the ASCII code for alphabet characters.
        for(int i = 0; i < 30-1; i++){
            authCodeBytes[i] = (byte)authCode.charAt(i);
        }
        
        CRC32 checksum = new CRC32();
        checksum.update(authCodeBytes,0,30-1);
        long checksumValue = checksum.getValue();
        // code checksum is 10 bits, encoded as two 5-bit charset characters
        String codeChecksum = getChar((int)((checksumValue & 0x3e0L) >> 5)) 
                + "" + getChar((int)((checksumValue & 0x1f) >> 0 ));
        sBuffer.append("CRC32 chars: "+authCode.charAt(29) + "" + authCode.charAt(30)+"\n");
        sBuffer.append( "computed checksum: " + codeChecksum+"\n");
        
        // On a mismatch the method throws and no spec is returned. On a match the spec also
        // records the CRC characters and the dash-free code.
        if(!codeChecksum.equals(authCode.substring(29,31)))
            throw new Exception("Code CRC does not match. Expecting " 
                    + codeChecksum + " got " + authCode.substring(29,31));
        spec.setCodeCRC( getChar((int)((checksumValue & 0x3e0L) >> 5))+ 
                ""+ getChar((int)((checksumValue & 0x1f) >> 0 )));
        
        spec.setAuthCode(authCode);
      
        return spec;
    }   


   
    /**
     * Concatenates the four arrays in argument order into a new array sized to their total length.
     * Empty arrays add nothing, and a null argument throws NullPointerException.
     */
    public final byte[] mergeByteArrays(byte[] arr1, byte[] arr2, byte[] arr3, byte[] arr4)  
    {  
        int arrlength = 0;  
        arrlength += arr1.length + arr2.length + arr3.length + arr4.length;  
        byte[] newbytearray = new byte[arrlength];  
        int i = 0;  
        for (int k=0; k < arr1.length; k++) {  
            newbytearray[i++] = arr1[k];  
        }  
        for (int k=0; k < arr2.length; k++) {  
            newbytearray[i++] = arr2[k];  
        }  
        for (int k=0; k < arr3.length; k++) {  
            newbytearray[i++] = arr3[k];  
        }  
        for (int k=0; k < arr4.length; k++) {  
            newbytearray[i++] = arr4[k];  
        }  
        return newbytearray;  
    } 
    
    /**
     * Big-endian split: 0x01020304 gives {1, 2, 3, 4}. The unsigned shift and the masks keep each
     * byte to its own 8 bits of the value.
     */
    public final byte[] intToByteArray(int value) {  
        return new byte[] {  
                (byte)(value >>> 24),  
                (byte)(value >> 16 & 0xff),  
                (byte)(value >> 8 & 0xff),  
                (byte)(value & 0xff)};  
    } 
    
    /**
     * Linear search of the alphabet that returns the 0-based index, or -1 when the character is
     * absent. Since the entries are unique, at most one index matches.
     */
    private int getCharValue(char charAt)
    {
        int retCode=-1;
        for(int i=0;i<charset.length;i++)
        {
            if(charset[i]==charAt)
                retCode = i;
        }
        return retCode;
    }


    /**
     * Inverse of getCharValue for values 0..31; any other value throws
     * StringIndexOutOfBoundsException.
     */
    private char getChar(int value)
    {
        return charsetStr.charAt(value);
    }
    
    /**
     * Appends "0x" followed by two uppercase hex digits per byte, high nibble first. An empty
     * array appends just "0x".
     */
    public void writeHexBytes(StringBuffer sb, byte [] hex_buf) throws IOException {
        byte [] bbuf = new byte [2];

        sb.append("0x");
        for (int i = 0; i < hex_buf.length; i++) {
            // Masking after the shift removes sign extension, so byte 0xFF (-1) gives nibbles 15
            // and 15 and prints "FF" rather than a negative value.
            bbuf [0] = (byte) ((hex_buf[i] >> 4) & 0x0F);
            bbuf [1] = (byte) (hex_buf[i] & 0x0F);
            for (int j = 0; j < 2; j++) {
                if (bbuf[j] == 0x0) {
                    sb.append("0");
                }
                if (bbuf[j] == 0x1) {
                    sb.append("1");
                }
                if (bbuf[j] == 0x2) {
                    sb.append("2");
                }
                if (bbuf[j] == 0x3) {
                    sb.append("3");
                }
                if (bbuf[j] == 0x4) {
                    sb.append("4");
                }
                if (bbuf[j] == 0x5) {
                    sb.append("5");
                }
                if (bbuf[j] == 0x6) {
                    sb.append("6");
                }
                if (bbuf[j] == 0x7) {
                    sb.append("7");
                }
                if (bbuf[j] == 0x8) {
                    sb.append("8");
                }
                if (bbuf[j] == 0x9) {
                    sb.append("9");
                }
                if (bbuf[j] == 0xA) {
                    sb.append("A");
                }
                if (bbuf[j] == 0xB) {
                    sb.append("B");
                }
                if (bbuf[j] == 0xC) {
                    sb.append("C");
                }
                if (bbuf[j] == 0xD) {
                    sb.append("D");
                }
                if (bbuf[j] == 0xE) {
                    sb.append("E");
                }
                if (bbuf[j] == 0xF) {
                    sb.append("F");
                }
            }
        }
    }
}
