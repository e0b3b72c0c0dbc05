package br.com.ralronex.core.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A page of results as the other services send it in JSON (Spring Data's page shape), readable by
 * the Feign clients and writable back to this program's callers.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EloPage<T> {

    private List<T> content = new ArrayList<>();
    private int number;
    private int size;
    private int numberOfElements;
    private long totalElements;
    private int totalPages;

    public boolean hasContent() {
        return content != null && !content.isEmpty();
    }
}
