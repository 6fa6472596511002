package com.gartaza.faxlib.Api;

/**
 * ProgressView under the name PdfGenerator and PriceQueryHelper use.
 */
public interface ProgressHandler extends ProgressView {
}
