// Stands in for libvlc: the exception LibVLC.getInstance() declares.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
