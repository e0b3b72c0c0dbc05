/*
 * Composite key of a dispute act; every part is required, and Lombok equality compares all three
 * values.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class ContenciosoAtoId implements Serializable {

    @NotNull
    private Long idContencioso;

    @NotNull
    private Long entidade;

    @NotNull
    private Long fundamentoLegal;

}
