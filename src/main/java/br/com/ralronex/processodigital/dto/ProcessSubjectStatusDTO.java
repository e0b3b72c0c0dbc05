/*
 * A status a process subject can take, with a display name, tag color, ordering position and a
 * processFinisher flag, read through getters.
 */
package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProcessSubjectStatusDTO {
    private UUID id;
    private String name;
    private TagColorDTO color;
    /**
     * A primitive boolean, so it is false when the builder does not set it.
     */
    private boolean processFinisher;
    /**
     * Boxed, so unlike the flag above it may be null.
     */
    private Integer position;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TagColorDTO getColor() {
        return color;
    }

    public boolean isProcessFinisher() {
        return processFinisher;
    }

    public Integer getPosition() {
        return position;
    }
}
