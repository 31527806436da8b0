package com.milavia.sdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FunTools {

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Null or
     * empty input, or a missing MD5 algorithm, yields "".
     */
    public static String getMd5ByString(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            // 拿到一个 MD5 转换器(如果想要 SHA1 参数换成"SHA1")
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            messageDigest.update(data.getBytes());
            // 转换并返回结果，也是字节数组，包含 16 个元素
            byte[] digest = messageDigest.digest();
            // 字符数组转换成字符串返回
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // Two hex chars per byte, so the 16-byte digest gives a 32-char string.
            StringBuilder md5 = new StringBuilder(2 * digest.length);
            for (byte b : digest) {
                // Masking before the shift keeps negative bytes in 0..15. Byte 0xA7 (-89) gives
                // 'a' then '7'.
                md5.append(hexDigits[(b & 0xf0) >>> 4]);
                md5.append(hexDigits[b & 0xf]);
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FunLog.e("BaseInfoHelper", "Failed to getMD5!", e);
        }
        return "";
    }

    /**
     * do not change
     */
    public static void saveObject(Context context, String key, Object cacheInfo) {
        // Java-serializes the object, turns the bytes into text and stores it under key. Any
        // failure, such as a non-serializable object, is only printed and nothing is written.
        try {
            //序列化
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(cacheInfo);
            String cacheObjectStr = FunStrUtil.encodeUsingBigIntegerToString(baos.toByteArray());
            // 将序列化的数据写入shared
            FunSPref.putStr(context, key, cacheObjectStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * do not change
     */
    public static Object readObject(Context context, String key) {
        // Reverses saveObject. Returns null for an empty stored value or on I/O and class-lookup
        // failures; other exceptions propagate.
        try {
            String cacheObjectStr = FunSPref.getStr(context, key);
            if(TextUtils.isEmpty(cacheObjectStr)){
                return null;
            }
            //反序列化
            byte[] bytes = FunStrUtil.decodeUsingBigInteger(cacheObjectStr);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
