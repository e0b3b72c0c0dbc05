/*
 * Holds an owner's identification and link data for a tracking response, plus address and
 * registration fields kept out of JSON. The linked registrations reach JSON only through a sorted
 * copy. A derived flag reports whether any linked registration has a positive debt certificate.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode(of = {"pessoa", "idCadastro"})
public class RastreamentoProprietarioDTO {

    private String nome;
    private Long pessoa;
    private String tipoPessoa;
    private String cpfCnpj;
    private String vinculoDescricao;
    private Boolean principal;
    private Boolean coResponsavelPrincipal;
    @JsonIgnore
    private List<RastreamentoCadastroDTO> cadastrosVinculados;
    @JsonIgnore
    private Long idCadastro;
    @JsonIgnore
    private Long tipoCadastro;
    @JsonIgnore
    private Long cadastroGeral;
    @JsonIgnore
    private String situacao;
    @JsonIgnore
    private String tipoLogradouro;
    @JsonIgnore
    private String logradouro;
    @JsonIgnore
    private String numero;
    @JsonIgnore
    private String bairro;
    @JsonIgnore
    private String cidade;
    @JsonIgnore
    private String unidadeFederacao;
    @JsonIgnore
    private String inscricaoCadastral;
    @JsonIgnore
    private Boolean convencaoCondominio;

    // Returns false for a null or empty list. Otherwise it returns true as soon as one linked
    // registration's certidaoPositivaDebitoCadastro returns true.
    public Boolean getCertidaoPositivaDebitos() {
        if (Objects.isNull(cadastrosVinculados) || cadastrosVinculados.isEmpty()) {
            return false;
        }
        return cadastrosVinculados.stream().anyMatch(RastreamentoCadastroDTO::certidaoPositivaDebitoCadastro);

    }

    // Replaces the ignored field under the same JSON name. It sorts a new list by tipoCadastro,
    // then cadastroGeral, leaving the field's order untouched, and gives a fresh empty list when
    // the field is null.
    @JsonProperty("cadastrosVinculados")
    public List<RastreamentoCadastroDTO> getSortedCadastrosVinculados() {
        if (Objects.nonNull(cadastrosVinculados)) {
            return cadastrosVinculados
                    .stream()
                    .sorted(Comparator.comparing(RastreamentoCadastroDTO::getTipoCadastro)
                            .thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

}
