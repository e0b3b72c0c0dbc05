/*
 * Mirrors the request wrapper for the reply: Jackson fills the single negativacao field through
 * the no-arg constructor and setters, with names mapped by UpperCaseStrategy.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;

import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(UpperCaseStrategy.class)
public class NegativacaoResponseEquifaxDTO {

    NegativacaoEquifaxDTO negativacao;

}
