/*
 * Turns a Negativacao entity into a flat, read-only summary. The linked registration, person and
 * agreement are reduced to their ids, codes and names. The agreement summary is built by
 * ConvenioNegativacaoResumoDTO.from. The status label and colour are not stored; each one is read
 * from the situacao enum when it is asked for.
 */
package br.com.ralronex.tributos.dto.negativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Builder;

/**
 * The Lombok builder lets from set components by name in any order. Any component left unset would
 * be null.
 */
@Builder
public record NegativacaoResumoDTO(
    Long id,
    ConvenioNegativacaoResumoDTO convenioNegativacao,
    Long tipoCadastro,
    Long cadastroGeral,
    Long idCadastroGeral,
    Long pessoa,
    Long idUnicoPessoa,
    String nomePessoa,
    LocalDate dataCriacao,
    String cpfCnpjPessoa,
    String usuarioCriacao,
    LocalDate dataCancelamento,
    String usuarioCancelamento,
    LocalDate dataInclusao,
    String usuarioInclusao,
    LocalDate dataExclusao,
    String usuarioExclusao,
    SituacaoNegativacao situacao,
    String numeroControle,
    String protocoloInclusao,
    String protocoloExclusao,
    String erroInclusao,
    String erroExclusao,
    BigDecimal valorTotal
) {
    /**
     * The entity, its cadastro geral, that record's tipo cadastro and its pessoa must all be
     * non-null, because each one is dereferenced. Otherwise a NullPointerException is thrown.
     * Dates, users, protocols and errors are copied by reference, so a negativação with no
     * exclusion yet keeps a null dataExclusao and usuarioExclusao.
     */
    public static NegativacaoResumoDTO from(Negativacao negativacao) {
        return NegativacaoResumoDTO.builder()
            .id(negativacao.getId())
            .convenioNegativacao(ConvenioNegativacaoResumoDTO.from(negativacao.getConvenioNegativacao()))
            .tipoCadastro(negativacao.getCadastroGeral().getTipoCadastro().getValue())
            .cadastroGeral(negativacao.getCadastroGeral().getCadastroGeral())
            .idCadastroGeral(negativacao.getCadastroGeral().getId())
            .pessoa(negativacao.getPessoa().getId())
            .idUnicoPessoa(negativacao.getPessoa().getIdUnico())
            .nomePessoa(negativacao.getPessoa().getNome())
            .dataCriacao(negativacao.getDataCriacao())
            .usuarioCriacao(negativacao.getUsuarioCriacao())
            .dataCancelamento(negativacao.getDataCancelamento())
            .usuarioCancelamento(negativacao.getUsuarioCancelamento())
            .dataInclusao(negativacao.getDataInclusao())
            .usuarioInclusao(negativacao.getUsuarioInclusao())
            .dataExclusao(negativacao.getDataExclusao())
            .usuarioExclusao(negativacao.getUsuarioExclusao())
            .situacao(negativacao.getSituacao())
            .numeroControle(negativacao.getNumeroControle())
            .protocoloInclusao(negativacao.getProtocoloInclusao())
            .protocoloExclusao(negativacao.getProtocoloExclusao())
            .erroInclusao(negativacao.getErroInclusao())
            .erroExclusao(negativacao.getErroExclusao())
            .valorTotal(negativacao.getValorTotal())
            .cpfCnpjPessoa(negativacao.getPessoa().getCnpjCpf())
            .build();
    }

    /**
     * Needs a non-null situacao. The description comes from the enum on every call.
     */
    public String getDescricaoSituacao() {
        return situacao.getDescricao();
    }

    /**
     * Needs a non-null situacao, like getDescricaoSituacao. The colour comes from the enum
     * constant.
     */
    public String getCorSituacao() {
        return situacao.getCor();
    }
}
