/*
 * Spring Data JPA access to So rows by String id: lists them newest first, optionally capped by a
 * Limit, and bulk-deletes rows created at or before an instant.
 */
package com.cyravan.print.repositories;

import com.cyravan.print.entities.So;

import java.time.Instant;
import java.util.List;

import org.springframework.data.domain.Limit;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface SoRepository extends JpaRepository<So, String> {
    List<So> findAllByOrderByCreatedAtDesc();
    List<So> findAllByOrderByCreatedAtDesc(Limit limit);


    /**
     * Runs as one bulk JPQL delete, so So entities already loaded in the persistence context are
     * not updated by it.
     */
    @Modifying
    @Query("DELETE So c WHERE c.createdAt <= ?1")
    void deleteByDate(Instant date);
}
