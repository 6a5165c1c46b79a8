/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, or null when
 * hashing fails.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * md5加密的帮助类
 */
public class Md5Util {

    public static String encodedText = "fPYRds3lvkIEFExOtQOwIA==";

    /**
     * md5加密
     *
     * @param source 需要加密的字符串
     * @return 加密后的MD5串（小写）
     */
    public static String md5(String source) {

        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across devices. A null source throws inside the try, and the method returns null.
        try {

            //返回实现指定摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //使用指定的 byte 数组更新摘要
            md.update(source.getBytes());
            byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char str[] = new char[16 * 2];   // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0;                                // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) {          // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = tmp[i];                 // 取第 i 个字节
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // wanted nibble. For example, byte -85 (0xAB) becomes 0xFFFFFFAB, shifts to
                // 0x0FFFFFFA, and & 0xf gives 10, which is 'a'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换,
                // >>> 为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf];            // 取字节中低 4 位的数字转换

            }

            return new String(str);                             // 换后的结果转换为字符串

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
