/*
 * Empty marker class that carries the data-binding build-info annotation.
 */
package com.pelrerel.vr;

import androidx.databinding.BindingBuildInfo;

@SuppressWarnings("unused")
@BindingBuildInfo
public class DataBindingTriggerClass {

}
