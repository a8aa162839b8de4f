/*
 * One question and answer pair, both held as plain strings.
 */
package com.jalladex.custom.entity;

/**
 * 常见问题
 */
public class QaInfo {
    public String question;
    public String answer;
}
