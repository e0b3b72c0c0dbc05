package br.com.ralronex.console.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A slice of a result list as the console API returns it in JSON: the items of one page and
 * whether more pages follow, without a total count.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Slice<T> {

    private List<T> content = new ArrayList<>();

    private int number;

    private int size;

    private int numberOfElements;

    private boolean first;

    private boolean last;

    private boolean empty;
}
