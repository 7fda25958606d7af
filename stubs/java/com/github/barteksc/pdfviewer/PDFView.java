// Stand-in for the barteksc PDF viewer (a PDF renderer no registry here serves). It is a plain
// stand-in that lets the code run: a View inflatable from XML, with only the chain
// PdfView_Activity calls, fromFile(File).enableSwipe(boolean).load(). It keeps the file it is
// given and draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            PDFView.this.file = file;
        }
    }
}
