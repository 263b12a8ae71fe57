package com.cn.lp.jpa.cq.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public final class CodingAide {
    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String MD5(String text){
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
