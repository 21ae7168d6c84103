/*
 * Spring Data JPA access to Config rows by String id, including the most recently created one.
 */
package com.cyravan.print.repositories;

import com.cyravan.print.entities.Config;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConfigRepository extends JpaRepository<Config, String> {
    Config findTopByOrderByCreatedAtDesc();
}
