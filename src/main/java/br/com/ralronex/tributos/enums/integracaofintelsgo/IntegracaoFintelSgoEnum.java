/*
 * Binds each integration kind to a numeric code, an upper-case name and a
 * ClassificacaoIntegracaoFintelSgo implementation. Callers go from a stored code to its handler
 * through fromCodigo and then getClassificacao. Lombok generates the three-argument constructor in
 * field order and one getter per field. Each constant holds a single service instance, created
 * with new when the enum initializes and shared by every caller of getClassificacao.
 */
package br.com.ralronex.tributos.enums.integracaofintelsgo;

import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCadastroAvulsoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCadastroImobiliarioFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCadastroMobiliarioFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCadastroRuralFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCancelamentoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoCreditoContribuinteFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoDebitoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoDevolucaoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoEstornoCreditoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoEstornoDevolucaoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoEstornoPagamentoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoPagtoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoPessoaFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoProjetoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoReabilitacaoEstornoPagtoFintelSgoService;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl.IntegracaoSocioFintelSgoService;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum IntegracaoFintelSgoEnum {
    /**
     * Codes run from 1 to 16 without gaps. For some constants nome drops the underscores of the
     * constant name, so name() and getNome() differ: CADASTRO_AVULSO has nome "CADASTROAVULSO".
     */
    PESSOA(1L, "PESSOA", new IntegracaoPessoaFintelSgoService()),
    CADASTRO_AVULSO(2L,"CADASTROAVULSO", new IntegracaoCadastroAvulsoFintelSgoService()),
    CADASTRO_RURAL(3L, "CADASTRORURAL", new IntegracaoCadastroRuralFintelSgoService()),
    CADASTRO_MOBILIARIO(4L, "CADASTROMOBILIARIO", new IntegracaoCadastroMobiliarioFintelSgoService()),
    PROJETO(5L, "PROJETO", new IntegracaoProjetoFintelSgoService()),
    CADASTRO_IMOBILIARIO(6L, "CADASTROIMOBILIARIO", new IntegracaoCadastroImobiliarioFintelSgoService()),
    SOCIO(7L, "SOCIO", new IntegracaoSocioFintelSgoService()),
    DEBITO(8L, "DEBITO", new IntegracaoDebitoFintelSgoService()),
    PAGAMENTO(9L, "PAGAMENTO", new IntegracaoPagtoFintelSgoService()),
    ESTORNOPAGAMENTO(10L, "ESTORNOPAGAMENTO", new IntegracaoEstornoPagamentoFintelSgoService()),
    REABILITACAO_ESTORNOPAGAMENTO(11L, "REABILITACAOESTORNOPAGAMENTO", new IntegracaoReabilitacaoEstornoPagtoFintelSgoService()),
    CREDITOCONTRIBUINTE(12L, "CREDITOCONTRIBUINTE", new IntegracaoCreditoContribuinteFintelSgoService()),
    ESTORNOCREDITOCONTRIBUINTE(13L, "ESTORNOCREDITOCONTRIBUINTE", new IntegracaoEstornoCreditoFintelSgoService()),
    DEVOLUCAO(14L, "DEVOLUCAO", new IntegracaoDevolucaoFintelSgoService()),
    ESTORNODEVOLUCAO(15L, "ESTORNODEVOLUCAO", new IntegracaoEstornoDevolucaoFintelSgoService()),
    CANCELAMENTO(16L, "CANCELAMENTO", new IntegracaoCancelamentoFintelSgoService());

    private final Long codigo;
    private final String nome;
    /**
     * Each instance is shared across every use of its constant, so any state a service keeps is
     * shared as well. If any of these no-argument constructors throws during class loading, the
     * whole enum fails to initialize.
     */
    private final ClassificacaoIntegracaoFintelSgo classificacao;

    /**
     * Does a linear search with Long.equals. Unlike the cartorio enums' fromValue, an unknown or
     * null code throws IllegalArgumentException with the code in its message instead of returning
     * null. Example: fromCodigo(9L) returns PAGAMENTO, and fromCodigo(17L) throws "Código não
     * implementado: 17".
     */
    public static IntegracaoFintelSgoEnum fromCodigo(Long codigo) {
        return Arrays.stream(values()).filter(e -> e.getCodigo().equals(codigo)).findFirst().orElseThrow(
                () -> new IllegalArgumentException("Código não implementado: " + codigo)
        );
    }
}
