/*
 * Sets the charging description, in place, on carnê-calculation bills whose agreement belongs to
 * Banco do Brasil, and returns early for every other bill. It takes the first keyed debit of the
 * bill and looks up that debt's description and installment count through DividaRepository. It
 * then builds the text with IntegracaoBoletoRegistrado.builderDescricaoBoleto, capped at 165
 * characters.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.projection.InformacaoBoletoProjection;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class IntegracaoBoletoDescricaoService {

    /**
     * The builder cuts the text to this length after appending the registration suffix.
     */
    private static final int MAX_LENGTH_DESCRICAO_COBRANCA = 165;

    private final DividaRepository dividaRepository;

    /**
     * Preenche a descrição de cobrança do bloqueto a partir das informações da dívida
     * do primeiro débito vinculado.
     * Apenas para bloquetos de CARNE_CALCULO com convênio do Banco do Brasil.
     */
    public void recuperarDescricaoCobranca(Bloqueto bloqueto) {

        // Null bills and bills of any other origin are left unchanged.
        if (bloqueto == null || !OrigemEmissao.CARNE_CALCULO.equals(bloqueto.getOrigemEmissao()))
            return;

        if (!isBancoDoBrasil(bloqueto))
            return;

        // Without a keyed debit, descricaoCobranca keeps its current value.
        DebitoParcelaTributo dpt = extrairDebitoParcelaTributo(bloqueto);
        if (dpt == null)
            return;

        Optional<InformacaoBoletoProjection> infoOpt = dividaRepository.findInformacaoBoletoByDebito(
                dpt.getEntidade(),
                dpt.getExercicio(),
                dpt.getTipoCadastro(),
                dpt.getCadastroGeral(),
                dpt.getDivida(),
                dpt.getSubDivida()
        );

        // When no debt matches, descricaoDivida stays null and the builder returns null.
        // descricaoCobranca is then overwritten with null rather than left as it was.
        InformacaoBoletoProjection info = infoOpt.orElse(null);
        String descricaoDivida = info != null ? info.getDescricaoDivida() : null;
        Long totalParcelas = info != null ? info.getTotalParcelas() : null;

        String descricao = IntegracaoBoletoRegistrado.builderDescricaoBoleto(
                bloqueto,
                descricaoDivida,
                dpt.getParcela(),
                totalParcelas,
                dpt.getCadastroGeral(),
                dpt.getTipoCadastro(),
                MAX_LENGTH_DESCRICAO_COBRANCA
        );

        bloqueto.setDescricaoCobranca(descricao);
    }

    /**
     * True only when the bill's model has an agreement whose bank id equals
     * Banco.CODIGO_BANCO_BRASIL; a null model or null agreement gives false.
     */
    private boolean isBancoDoBrasil(Bloqueto bloqueto) {
        return Optional.ofNullable(bloqueto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(convenio -> convenio.getBanco().getId())
                .filter(Banco.CODIGO_BANCO_BRASIL::equals)
                .isPresent();
    }

    private DebitoParcelaTributo extrairDebitoParcelaTributo(Bloqueto bloqueto) {
        if (bloqueto == null) return null;

        List<BoletoDebito> debitos = bloqueto.getDebitos();
        if (debitos == null) return null;

        // Takes the first debit in list order with a non-null id. If that id holds no
        // DebitoParcelaTributo, map yields empty and null is returned, and later debits are not
        // tried.
        return debitos.stream()
                .filter(d -> d != null && d.getId() != null)
                .findFirst()
                .map(d -> d.getId().getDebitoParcelaTributo())
                .orElse(null);
    }
}
