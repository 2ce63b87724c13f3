/*
 * Issues and reads JWTs signed with HMAC-SHA512, keyed by a string built from the even-indexed
 * characters of SK_INTERNAL. Link tokens carry user and password AES-encrypted with a key and IV
 * derived from a random per-token UUID that the token itself stores; standard tokens send user and
 * password through a caller-supplied PwCrypt next to plain string fields; a third kind holds
 * string fields only. Every token gets an expiry from validSeconds. The validate methods check
 * signature and expiry and return null on any failure, while extractFieldsOnlyPayload, isExpired
 * and getExpirationDate only decode and never check the signature.
 */
package com.drasalor.common.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.misc.PwCrypt;
import com.drasalor.common.tools.sso.AES;

import jakarta.xml.bind.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LinkAuthTokenTools {
    /**
     * Never used as a key as is: getKey() takes its even-indexed characters for signing, and
     * getBytes mixes characters from index 1 onward, every tenth one, into the per-token AES
     * material.
     */
    private static final String SK_INTERNAL = "<INTERNAL_SECRET_KEY_PLACEHOLDER>";
    private static final String USER_PARAM = "user";
    private static final String PASSWORD_PARAM = "password";
    private static final String UUID_PARAM = "uuid";

    /**
     * user and password travel encrypted in the token, while type and id are stored as plain
     * claims.
     */
    public static final class LfsLinkPayload {
        public String user;
        public String password;
        public String type;
        public int id;
        static final String TYPE_PARAM = "type";
        static final String ID_PARAM = "id";
    }

    /**
     * Each fields entry becomes its own string claim next to the encrypted user and password.
     */
    public static final class StandardPayload {
        public String user;
        public String password;
        public Map<String,String> fields;
    }

    public static final class FieldsOnlyPayload {
        public Map<String,String> fields;
    }

    /**
     * Builds one token's secret material: characters at even UUID indices, then SK_INTERNAL
     * characters at indices 1, 11, 21 and so on, then characters at odd UUID indices. For "abcd"
     * the UUID parts are "ac" and "bd"; a 36-character UUID gives 18 characters to each part.
     */
    private static byte[] getBytes(String uuid) {
        StringBuilder builder = new StringBuilder();
        for(int i=0; i < uuid.length(); i=i+2) {
            builder.append(uuid.charAt(i));
        }
        for(int i=1; i < SK_INTERNAL.length(); i=i+10) {
            builder.append(SK_INTERNAL.charAt(i));
        }
        for(int i=1; i < uuid.length(); i=i+2) {
            builder.append(uuid.charAt(i));
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Hashes getBytes with SHA-512 and keeps the first 16 hex characters of the digest as ASCII
     * bytes, giving a 16-byte AES key; null or empty input gives an empty array instead.
     */
    private static byte[] getKey(String uuid) {
        if(uuid == null || uuid.isEmpty()) {
            return new byte[0];
        }
        try
        {
            final MessageDigest md = MessageDigest.getInstance("SHA-512");
            final byte[] bytes = md.digest(getBytes(uuid));
            final StringBuilder sb = new StringBuilder();
            for(int i=0; i< bytes.length ;i++)
            {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // keeps zero padding: byte 0x0a gives 266, "10a", then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return Arrays.copyOf(sb.toString().getBytes(), 16); //key should be 128 bit only
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Error while convert the UUID" , e);
        }
    }

    /**
     * Uses the same material as getKey but digests it with MD5, then cuts the 32 lowercase hex
     * characters to the first 16.
     */
    private static byte[] getIV(String uuid) {
        if(uuid == null || uuid.isEmpty()) {
            return new byte[0];
        }
        try
        {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(getBytes(uuid));
            return Arrays.copyOf(DatatypeConverter.printHexBinary(md.digest()).toLowerCase().getBytes(), 16); // IV must be different from the Key, but it should also be 128bit, so shorten the md5
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Error while convert the UUID" , e);
        }
    }

    /**
     * Reads claims without checking signature or expiry, so expired tokens still yield fields.
     * Every claim except exp becomes a string entry; fields stays null when there is nothing else,
     * and blank or undecodable tokens give null.
     */
    public static FieldsOnlyPayload extractFieldsOnlyPayload(String token){
    	if(token == null || token.isBlank()) {
    		return null;
    	}
    	FieldsOnlyPayload retPayload = new FieldsOnlyPayload();
		
		try {
            DecodedJWT decoded = JWT.decode(token);
        	for(String name: decoded.getClaims().keySet()) {
        		if ("exp".equals(name)) {
        			continue;
        		}
        		Claim claim = decoded.getClaim(name);
            	if(retPayload.fields == null) {
        			retPayload.fields = new HashMap<String,String>();
        		}
        		// asString gives null for claims that are not JSON strings, such as a numeric id.
        		retPayload.fields.put(name, claim.asString());
        	}
        }
        catch (Exception e) {
    		return null;
        }
        return retPayload;
    }
    
    /**
     * A token without an exp claim counts as not expired, while a blank or undecodable token
     * counts as expired; the signature is not checked.
     */
    public static boolean isExpired(String token) {
    	if(token == null || token.isBlank()) {
    		return true;
    	}
    	
		try {
            DecodedJWT decoded = JWT.decode(token);
            Date expiresAt = decoded.getExpiresAt();
            if(expiresAt == null) {
            	return false;
            }
            return expiresAt.before(new Date());
        }
        catch (Exception e) {
    		return true;
        }
        
    }
    
    /**
     * Gives null for blank or undecodable tokens and for tokens that lack exp.
     */
    public static Date getExpirationDate(String token) {
    	if(token == null || token.isBlank()) {
    		return null;
    	}
    	
		try {
            DecodedJWT decoded = JWT.decode(token);
            return decoded.getExpiresAt();
        }
        catch (Exception e) {
    		return null;
        }
    }
    
    /**
     * payload.user and payload.password must be non-null, since encrypt calls getBytes on them.
     * The UUID is stored as a claim because validateTokenForLfs needs it to rebuild the same key
     * and IV.
     */
    public static String generateTokenForLfs(LfsLinkPayload payload, int validSeconds) {

        String uuid = UUID.randomUUID().toString();

        return JWT.create()
                .withClaim(USER_PARAM, encrypt(payload.user, uuid))
                .withClaim(PASSWORD_PARAM, encrypt(payload.password, uuid))
                .withClaim(UUID_PARAM, uuid)
                .withClaim(LfsLinkPayload.TYPE_PARAM, payload.type)
                .withClaim(LfsLinkPayload.ID_PARAM, payload.id)
                .withExpiresAt( calcExpirationDate(validSeconds) )
                .sign(Algorithm.HMAC512(getKey().getBytes()));
    }

    /**
     * Pass the same pwCrypt to validateStandardToken, because user and password are read back
     * through its decrypt.
     */
    public static String generateStandardToken(StandardPayload payload, int validSeconds, PwCrypt pwCrypt) {

        JWTCreator.Builder builder = JWT.create().withClaim(USER_PARAM, encrypt(payload.user, pwCrypt))
                .withClaim(PASSWORD_PARAM, encrypt(payload.password, pwCrypt));

        if( payload.fields != null){
        	payload.fields.forEach(builder::withClaim);
        }

        return builder .withExpiresAt( calcExpirationDate(validSeconds) )
                .sign(Algorithm.HMAC512(getKey().getBytes()));
    }
    
    /**
     * Encrypts nothing: fields become plain string claims, and a null map gives a token holding
     * only exp.
     */
    public static String generateFieldsOnlyToken(FieldsOnlyPayload payload, int validSeconds) {

        JWTCreator.Builder builder = JWT.create();

        if( payload.fields != null){
        	payload.fields.forEach(builder::withClaim);
        }

        return builder .withExpiresAt( calcExpirationDate(validSeconds) )
                .sign(Algorithm.HMAC512(getKey().getBytes()));
    }

    /**
     * Key and IV are recomputed from the UUID on each call, so decrypt with the same UUID reverses
     * this; Base64 turns the ciphertext into text for a string claim.
     */
    private static String encrypt(String text, String uuid){
        AES aes = new AES();
        aes.init(getKey(uuid), getIV(uuid));
        try {
            return new String(Base64.getEncoder().encode(aes.encrypt(text.getBytes(StandardCharsets.UTF_8))));
        }
        catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e)
        {
            throw new RuntimeException("Error while encrypt and encode the message" , e);
        }
    }

    /**
     * Wraps PwCrypt's checked ComoException in a RuntimeException, so token building needs no
     * throws clause.
     */
    private static String encrypt(String text, PwCrypt pwCrypt){
        try {
            return pwCrypt.crypt(text);
        }
        catch (ComoException e)
        {
            throw new RuntimeException("Error while encrypt and encode the message" , e);
        }
    }

    private static String decrypt(String text, String uuid){
        AES aes = new AES();
        aes.init(getKey(uuid), getIV(uuid));
        try {
            return new String(aes.decrypt(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e)
        {
            throw new RuntimeException("Error while decrypt and decode the message" , e);
        }
    }

    private static String decrypt(String text, PwCrypt pwCrypt){
        try {
            return pwCrypt.decrypt(text);
        }
        catch (ComoException e)
        {
            throw new RuntimeException("Error while decrypt and decode the message" , e);
        }
    }

    /**
     * Joins with & rather than ?, so url must already contain a query string. ts is the current
     * time in milliseconds and lies outside the signed token.
     */
    public static String addTokenURLForLfs(String url, LfsLinkPayload payload, int validSeconds){

        return url + String.format("&token=%s&ts=%s", generateTokenForLfs(payload, validSeconds), String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    /**
     * Any failure, such as a bad signature, a past exp or a claim that cannot be decrypted, gives
     * null instead of an exception.
     */
    public static LfsLinkPayload validateTokenForLfs(String token) {

        LfsLinkPayload retPayload = new LfsLinkPayload();

        try {
            JWTVerifier jwtVerifier = JWT.require(Algorithm.HMAC512(getKey().getBytes())).build();
            DecodedJWT tempObj = jwtVerifier.verify(token);

            // The UUID is read first because both encrypted claims are decrypted with the key and
            // IV derived from it.
            String uuid = tempObj.getClaim(UUID_PARAM).asString();

            retPayload.user = decrypt(tempObj.getClaim(USER_PARAM).asString(), uuid);
            retPayload.password = decrypt(tempObj.getClaim(PASSWORD_PARAM).asString(), uuid);
            retPayload.type = tempObj.getClaim(LfsLinkPayload.TYPE_PARAM).asString();
            retPayload.id = tempObj.getClaim(LfsLinkPayload.ID_PARAM).asInt();

        }
        catch (Exception e){
            retPayload = null;
        }


        return retPayload;
    }
    
    /**
     * Verified counterpart of extractFieldsOnlyPayload with the same claim handling; a bad
     * signature or past expiry gives null.
     */
    public static FieldsOnlyPayload validateFieldsOnlyToken(String token){
    	FieldsOnlyPayload retPayload = new FieldsOnlyPayload();
		try
		{
			JWTVerifier jwtVerifier = JWT.require(Algorithm.HMAC512(getKey().getBytes())).build();
			DecodedJWT tempObj = jwtVerifier.verify(token);

			for(String name: tempObj.getClaims().keySet()) {
				if ("exp".equals(name)) {
					continue;
				}
				Claim claim = tempObj.getClaim(name);
				if(retPayload.fields == null) {
	        			retPayload.fields = new HashMap<String,String>();
				}
				retPayload.fields.put(name, claim.asString());
			}
		}
		catch (Exception e){
			retPayload = null;
		}
		return retPayload;
    }

    /**
     * Decrypts user and password with pwCrypt and puts every other claim except exp into fields;
     * if one decrypt fails the whole result is null.
     */
    public static StandardPayload validateStandardToken(String token, PwCrypt pwCrypt){

        StandardPayload retPayload = new StandardPayload();
        try
        {
            JWTVerifier jwtVerifier = JWT.require(Algorithm.HMAC512(getKey().getBytes())).build();
            DecodedJWT tempObj = jwtVerifier.verify(token);

            for(String name: tempObj.getClaims().keySet()) {
            	Claim claim = tempObj.getClaim(name);

            	if(USER_PARAM.equals(name)) {
            		retPayload.user = decrypt(claim.asString(), pwCrypt);
            		continue;
            	}
            	if(PASSWORD_PARAM.equals(name)) {
	        		retPayload.password = decrypt(claim.asString(), pwCrypt);
	        		continue;
            	}
            	if ("exp".equals(name)) {
					continue;
				}
            	if(retPayload.fields == null) {
        			retPayload.fields = new HashMap<String,String>();
        		}
        		retPayload.fields.put(name, claim.asString());
            }
        }
        catch (Exception e){
            retPayload = null;
        }

        return retPayload;
    }

    /**
     * Keeps the characters at even indices, so "abcdef" would give "ace". Signing and every
     * verifier turn this result into bytes the same way, with the platform default charset.
     */
    private static String getKey() {
        return IntStream.range(0, SK_INTERNAL.length())
                .filter(i -> i % 2 == 0)
                .mapToObj(index -> SK_INTERNAL.charAt(index))
                .map(String::valueOf)
                .collect(Collectors.joining());
    }

    private static Date calcExpirationDate(int validSeconds){
        // 1000L makes the product long, so a large validSeconds cannot overflow int: 3600 gives
        // 3,600,000 ms. Zero or negative values put the expiry at or before creation time.
        return new Date(System.currentTimeMillis() + (validSeconds*1000L));
    }
}
