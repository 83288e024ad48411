package com.entity;

/********Android 客户端日志实体*****/
public class ServiceLog 
{
}
