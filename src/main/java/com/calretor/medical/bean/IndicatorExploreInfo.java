/*
 * Declares an empty class with no fields or methods.
 */
package com.calretor.medical.bean;

public class IndicatorExploreInfo {
}
