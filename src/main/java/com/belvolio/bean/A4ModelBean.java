package com.belvolio.bean;

/**
 * A4 单词块(内容区),同 A2 选项块
 */
public class A4ModelBean extends A2ModelBean {
}
