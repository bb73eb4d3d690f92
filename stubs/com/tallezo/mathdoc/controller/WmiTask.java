// Stand-in for the absent document framework (com.tallezo.mathdoc): one run of a command, reported to the task monitor.
package com.tallezo.mathdoc.controller;

public class WmiTask {
}
