package com.belvolio.bean;

/**
 * A4 答案区的一个位置,同 A2
 */
public class ModelA4Bean extends ModelA2Bean {
}
