/*
 * Orders annotations by their keys using the same fields, in the same order, that
 * AnnotationKeyImpl uses for equality: display string, then key name, then specimen name.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;

import java.util.Comparator;

public class AnnotationComparable implements Comparator<Annotation>
{

	@Override
	public int compare(Annotation obj1, Annotation obj2) {

		int i = obj1.getKey().getAsDisplayableString().compareTo(obj2.getKey().getAsDisplayableString());
		if (i !=0 )
		{
			return i;
		}
		i = obj1.getKey().getKeyName().compareTo(obj2.getKey().getKeyName());
		if (i != 0)
		{
			return i;
		}
		else if (null != obj1.getKey().getSpecimenName() &&  null != obj2.getKey().getSpecimenName() )
		{
			return obj1.getKey().getSpecimenName().compareTo(obj2.getKey().getSpecimenName());
		}
		else
		{
			return i;
		}

	}

}
