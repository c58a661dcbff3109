package com.galredor.vchuang.bean;

/**
 * 元素类型，仅用于 MyApplication 的联系人列表（无人读取）；通讯录界面使用 ContactInfo
 */
public class Contact {
}
