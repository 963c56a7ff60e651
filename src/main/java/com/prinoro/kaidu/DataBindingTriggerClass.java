/*
 * An empty public class with no fields, methods or behaviour.
 */
package com.prinoro.kaidu;

public class DataBindingTriggerClass {
}
