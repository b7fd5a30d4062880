package com.lordanor.wkb.crash;

/**
 * ReflectiveTask creates this class through its no-arg constructor, so that constructor has to
 * stay public.
 */
public class ErrorLogService {
}
