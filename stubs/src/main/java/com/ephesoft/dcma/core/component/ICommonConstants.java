// Stand-in for the document-capture host's marker interface of its components; not the host's code.
package com.ephesoft.dcma.core.component;

public interface ICommonConstants {
}
