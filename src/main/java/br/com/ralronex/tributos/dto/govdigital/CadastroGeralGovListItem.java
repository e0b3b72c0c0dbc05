/*
 * Turns one row of a paginated query result, passed as an Object array of 19 positional columns,
 * into a list item holding person, registration, address and due-date fields. Each column goes
 * through a converter inherited from PaginatedQueryResultMapper and then into the matching setter
 * via mapAttribute.
 */
package br.com.ralronex.tributos.dto.govdigital;

import br.com.ralronex.tributos.util.paginatedquery.PaginatedQueryResultMapper;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, and the no-args constructor lets map start from an empty item.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CadastroGeralGovListItem implements PaginatedQueryResultMapper<CadastroGeralGovListItem> {

    private Long idPessoa;
    private String tipoPessoa;
    private String nome;
    private String cnpjCpf;
    private Long idCadastroGeral;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String enderecoComplemento;
    private String logradouroDescricao;
    private String tipologradouroDescricao;
    private String bairroDescricao;
    private String cidadeDescricao;
    private String uf;
    private Long idPessoaCadastro;
    private String pessoaCadastroNome;
    private String inscricaoCadastral;
    private String enderecoNumero;
    private String cep;
    private LocalDate dataVencimentoAberto;

    @Override
    public CadastroGeralGovListItem map(Object data) {
        // Assumes data is an Object array with at least 19 entries; any other type fails the cast,
        // and a shorter array throws on index access.
        var cols = (Object[]) data;
        // Fills a new instance rather than this one, so the receiver serves only as the mapper.
        var item = new CadastroGeralGovListItem();

        // Indexes are positional and must follow the query's column order; for example, cols[3]
        // must hold the CNPJ/CPF value.
        mapAttribute(cols[0], this::toLong, item::setIdPessoa);
        mapAttribute(cols[1], this::toString, item::setTipoPessoa);
        mapAttribute(cols[2], this::toString, item::setNome);
        mapAttribute(cols[3], this::toString, item::setCnpjCpf);
        mapAttribute(cols[4], this::toLong, item::setIdCadastroGeral);
        mapAttribute(cols[5], this::toLong, item::setTipoCadastro);
        mapAttribute(cols[6], this::toLong, item::setCadastroGeral);
        mapAttribute(cols[7], this::toString, item::setEnderecoComplemento);
        mapAttribute(cols[8], this::toString, item::setLogradouroDescricao);
        mapAttribute(cols[9], this::toString, item::setTipologradouroDescricao);
        mapAttribute(cols[10], this::toString, item::setBairroDescricao);
        mapAttribute(cols[11], this::toString, item::setCidadeDescricao);
        mapAttribute(cols[12], this::toString, item::setUf);
        mapAttribute(cols[13], this::toLong, item::setIdPessoaCadastro);
        mapAttribute(cols[14], this::toString, item::setPessoaCadastroNome);
        mapAttribute(cols[15], this::toString, item::setInscricaoCadastral);
        mapAttribute(cols[16], this::toString, item::setEnderecoNumero);
        mapAttribute(cols[17], this::toString, item::setCep);
        mapAttribute(cols[18], this::toLocalDate, item::setDataVencimentoAberto);

        return item;
    }
}
