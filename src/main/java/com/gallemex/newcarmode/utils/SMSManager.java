package com.gallemex.newcarmode.utils;

/**
 * SMS manager.
 */
public class SMSManager
{
}
