package com.belvolio.bean;

/**
 * B5 选项块(内容区),同 A2 选项块
 */
public class B5ModelBean extends A2ModelBean {
}
