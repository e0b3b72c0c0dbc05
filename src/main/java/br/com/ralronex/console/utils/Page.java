package br.com.ralronex.console.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A page of a result list as the console API returns it in JSON: a {@link Slice} plus the total
 * number of elements and pages.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> extends Slice<T> {

    private long totalElements;

    private int totalPages;
}
