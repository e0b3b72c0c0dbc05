/*
 * Flattens a lot item, its linked property registration and that registration's responsible person
 * into one object for display or transfer. The static factory from reads the item, the
 * registration, the person and the street, and copies their values through the Lombok builder.
 * Values the item cannot supply end up as null.
 */
package br.com.ralronex.tributos.dto.lotecib;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;
import br.com.ralronex.tributos.util.PessoaCadastroUtils;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Snapshot de um {@link LoteCibItem} com os dados do cadastro imobiliário e da pessoa responsável.
 */
@Data
@Builder
public class ItensLoteCibDTO {

    private Long id;
    private Long sequencia;
    private Long idCadastroImobiliario;
    private Long cadastroGeral;
    private String inscricaoCadastral;
    private String cpfCnpj;
    private String nomePessoa;
    private SituacaoItemLoteCib situacao;
    private List<MotivoPendenciaCib> motivos;
    private String tipoLogradouroDescricao;
    private String cib;
    private String mensagemErroEnvio;

    /**
     * Both the item and its registration must be non-null, because the registration is
     * dereferenced without a check. The result shares the item's reasons list reference as
     * returned by its getter.
     */
    public static ItensLoteCibDTO from(LoteCibItem item) {
        CadastroImobiliario cadastro = item.getCadastroImobiliario();
        // A null responsible person is tolerated: cpfCnpj and nomePessoa are then left null
        // instead of failing.
        Pessoa pessoaResponsavel = PessoaCadastroUtils.getPessoaResponsavel(cadastro);
        // The street may be null, in which case tipoLogradouroDescricao is set to null.
        Logradouro logradouro = cadastro.getLogradouro();
        return ItensLoteCibDTO.builder()
                .id(item.getId())
                .sequencia(item.getSequencia())
                .idCadastroImobiliario(cadastro.getId())
                .cadastroGeral(cadastro.getCadastroGeral())
                .inscricaoCadastral(cadastro.getInscricaoCadastral())
                .cpfCnpj(pessoaResponsavel != null ? pessoaResponsavel.getCnpjCpf() : null)
                .nomePessoa(pessoaResponsavel != null ? pessoaResponsavel.getNome() : null)
                .situacao(item.getSituacao())
                .motivos(item.getMotivos())
                .tipoLogradouroDescricao(logradouro != null ? logradouro.getTipoLogradouroDescricao() : null)
                .cib(item.getCib())
                .mensagemErroEnvio(item.getMensagemErroEnvio())
                .build();
    }
}
