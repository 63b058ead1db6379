package com.apptimize;

public interface JsonSerializer<T> {
}
