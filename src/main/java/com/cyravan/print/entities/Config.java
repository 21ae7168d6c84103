/*
 * JPA entity holding printer settings: a default printer address, addresses for the UPS and USPS
 * carriers, a log value, and creation and update timestamps. Lombok generates accessors, and
 * equality ignores the inherited RepresentationModel fields.
 */
package com.cyravan.print.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.CreationTimestamp;
import org.springframework.hateoas.RepresentationModel;

@Data
@Entity
@EqualsAndHashCode(callSuper = false)
public class Config extends RepresentationModel<Config> {

    /**
     * The UUID is generated on first insert unless an id is already set.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.UUID)
    public String id;
    /**
     * PrintController uses each address only if it is longer than five characters.
     */
    public String defaultPrint;
    public String ups;
    public String usps;
    public Integer log = 55;
    @Column(name = "created_at")
    @CreationTimestamp
    private Timestamp createdAt;
    @Column(name = "updated_at")
    @CreationTimestamp
    private Timestamp updatedAt;

    public Config(final String id, final String defaultPrint, final String ups, final String usps, final Integer log,
            final Timestamp createdAt, final Timestamp updatedAt) {
        this.id = id;
        this.defaultPrint = defaultPrint;
        this.ups = ups;
        this.usps = usps;
        this.log = log;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Config() {
    }
}
