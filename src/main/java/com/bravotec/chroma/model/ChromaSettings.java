package com.bravotec.chroma.model;

import com.bravotec.paplib.model.Settings;

/**
 * The settings of the Chroma app (what ChromaModel.getMirrorSettings returns). It keeps the
 * library's settings as they are.
 */
public class ChromaSettings extends Settings {
}
