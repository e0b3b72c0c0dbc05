/*
 * Builds one listing row from any CadastroGeral. It copies the id, the cadastroGeral value, the
 * person's document and names, and the formatted address. The current situação description and
 * category are filled only when the instance is a CadastroMobiliario. Any value missing along the
 * way leaves its field null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoSituacaoMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import java.util.Optional;

import lombok.Data;

/**
 * Data Object que é uma simples linha para listagem de Cadastros Mobiliários.
 *
 */
@Data
public class CadastroMobiliarioRowDTO {

    private Long idCadastro;

    /**
     * Holds the entity's getCadastroGeral value, which is separate from idCadastro, taken from
     * getId.
     */
    private Long cadastroGeral;

    private String cnpjCpf;

    private String pessoaNome;

    private String pessoaNomeFantasia;

    private String enderecoCompleto;

    private String situacaoAtual;

    /**
     * Id of the current situação's TipoSituacaoMobiliario, not of the situação itself.
     */
    private Long categoriaSituacaoAtual;

    /**
     * Método estático para criar um Data Object a partir de um Object de entidade.
     *
     * @param cadastroGeral Objeto de entidade
     * @return Data Object
     */
    public static CadastroMobiliarioRowDTO from(CadastroGeral cadastroGeral) {
        CadastroMobiliarioRowDTO dto = new CadastroMobiliarioRowDTO();

        // These two are copied without a null check, and a null cadastroGeral throws a
        // NullPointerException here.
        dto.setIdCadastro(cadastroGeral.getId());
        dto.setCadastroGeral(cadastroGeral.getCadastroGeral());

        // With no pessoa, cnpjCpf and both names stay null.
        Optional.ofNullable(cadastroGeral.getPessoa()).ifPresent(pessoa -> {
            dto.setCnpjCpf(pessoa.getCnpjCpf());
            dto.setPessoaNome(pessoa.getNome());
            dto.setPessoaNomeFantasia(pessoa.getNomeFantasia());
        });

        Optional.ofNullable(cadastroGeral.getEnderecoFormatado()).ifPresent(dto::setEnderecoCompleto);

        // Other CadastroGeral subtypes carry no situação, so situacaoAtual and
        // categoriaSituacaoAtual stay null for them.
        if (cadastroGeral instanceof CadastroMobiliario) {
            CadastroMobiliario cadastroMobiliario = (CadastroMobiliario) cadastroGeral;

            Optional.ofNullable(cadastroMobiliario.getSituacaoAtual())
                    .map(SituacaoMobiliario::getDescricao)
                    .ifPresent(dto::setSituacaoAtual);

            // The chain stops at the first null, so a situação without a tipo still sets
            // situacaoAtual above but leaves categoriaSituacaoAtual null.
            Optional.ofNullable(cadastroMobiliario.getSituacaoAtual())
                    .map(SituacaoMobiliario::getTipoSituacaoMobiliario)
                    .map(TipoSituacaoMobiliario::getId)
                    .ifPresent(dto::setCategoriaSituacaoAtual);
        }

        return dto;
    }
}
