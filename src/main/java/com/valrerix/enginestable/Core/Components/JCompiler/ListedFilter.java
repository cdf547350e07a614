/*
 * Holds a class name, a url string and the matching Class object, all public fields set by the
 * constructor.
 */
package com.valrerix.enginestable.Core.Components.JCompiler;

public class ListedFilter {

    public String className;
    public String url;
    public Class classAddress;

    public ListedFilter(String className, String url, Class classAddress) {
        this.className = className;
        this.url = url;
        this.classAddress = classAddress;
    }

}
