package com.apptimize;

interface LogTarget {
}
