package com.belvolio.bean;

/**
 * B5 答案区的一个位置,同 A2
 */
public class ModelB5Bean extends ModelA2Bean {
}
