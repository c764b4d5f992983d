package com.cyrarix.elementdefense.exception;

/**
* Thrown when an external storage location is not available.
*
*/
public class StorageException extends Exception
{

}
