package com.almetix.iappoffice;

/**
 * 签批相关常量接口，由CustomHandwrite和CustomSignature实现。目前没有用到的常量。
 */
public interface constant {
}
