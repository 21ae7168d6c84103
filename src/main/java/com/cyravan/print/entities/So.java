/*
 * JPA entity for one label print. It is both the JSON body received by /print and the stored row.
 * It keeps the label's own so value, ZPL content or URL, base64 PNG and PDF images, a status, the
 * creation instant, the labelary flag and the carrier. The labelary flag decides how zpl and png
 * are read: as URLs to download when false, or as raw ZPL text rendered by Labelary when true.
 */
package com.cyravan.print.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.time.Instant;

import org.hibernate.annotations.CreationTimestamp;
import org.springframework.hateoas.RepresentationModel;

@Entity
public class So extends RepresentationModel<So> {

    /**
     * Generated as a UUID on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    private String id;
    String so;
    /**
     * Holds either a URL to the ZPL file or the ZPL text itself, depending on labelary.
     */
    String zpl;
    /**
     * Arrives as a URL or empty, and is stored as base64 image data after /print.
     */
    String png;
    String pdf;
    /**
     * Starts as "OK". PrintController replaces it with "Error" when printing fails.
     */
    String status = "OK";
    @Column(name = "created_at")
    @CreationTimestamp
    private Instant createdAt;
    /**
     * A Boolean, so it can be null, and /print fails on unboxing a null value.
     */
    Boolean labelary;
    /**
     * Matched case-sensitively against "USPS" and "UPS". Any other value, including lowercase,
     * uses the default printer.
     */
    String carrier;

    public So() {
    }

    /**
     * Sets every field, including status, so a null argument replaces the "OK" default.
     */
    public So(final String id, final String so, final String zpl, final String png, final String pdf, final String status,
            final Instant createdAt, final Boolean labelary, final String carrier) {
        this.id = id;
        this.so = so;
        this.zpl = zpl;
        this.png = png;
        this.pdf = pdf;
        this.status = status;
        this.createdAt = createdAt;
        this.labelary = labelary;
        this.carrier = carrier;
    }

    public String getId() {
        return this.id;
    }

    public String getSo() {
        return this.so;
    }

    public String getZpl() {
        return this.zpl;
    }

    public String getPng() {
        return this.png;
    }

    public String getPdf() {
        return this.pdf;
    }

    public String getStatus() {
        return this.status;
    }

    public Instant getCreatedAt() {
        return this.createdAt;
    }

    public Boolean getLabelary() {
        return this.labelary;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setSo(final String so) {
        this.so = so;
    }

    public void setZpl(final String zpl) {
        this.zpl = zpl;
    }

    /**
     * PrintController calls this to replace the incoming URL with base64 image data.
     */
    public void setPng(final String png) {
        this.png = png;
    }

    public void setPdf(final String pdf) {
        this.pdf = pdf;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setCreatedAt(final Instant createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Picks the download path or the Labelary path in /print.
     */
    public void setLabelary(final Boolean labelary) {
        this.labelary = labelary;
    }

    public void setCarrier(final String carrier) {
        this.carrier = carrier;
    }

}
