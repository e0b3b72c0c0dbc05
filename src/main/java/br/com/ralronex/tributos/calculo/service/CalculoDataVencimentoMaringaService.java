/*
 * Moves the due day of every installment after the first to a day derived from the debtor's
 * cadastro geral number, keeping each installment's year and month. It applies only when the given
 * CNPJ equals CNPJ_MARINGA. Its index is 1, one above the index of the implementation that accepts
 * any CNPJ.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CalculoDataVencimentoMaringaService implements CalculoDataVencimento {

    private static final String CNPJ_MARINGA= "76282656000106";
    private static final Long PARCELA_UM = 1L;

    @Override
    public Integer getIndex() {
        return 1;
    }

    @Override
    public Boolean accept(final String cnpj) {
        return CNPJ_MARINGA.equals(cnpj);
    }

    @Override
    public void alterarDataVencimento(final Debito debito) {
        final String cadastroGeral = debito.getCadastroGeral().getCadastroGeral().toString();

        final int novoDiaVencimento = getDiaNovoVencimento(cadastroGeral);

        // compareTo against PARCELA_UM keeps installment 1 out, so only installments numbered 2
        // and up are moved.
        final List<DebitoParcela> parcelas = debito.getParcelas().stream().filter(dp -> dp.getId().getParcela().compareTo(PARCELA_UM) > 0)
                .sorted(Comparator.comparing(DebitoParcela::getDataVencimento)).toList();

        for (DebitoParcela debitoParcela : parcelas) {
            final LocalDate dataVencimentoParcela = debitoParcela.getDataVencimento();
            // The new day is always between 11 and 20, so LocalDate.of never gets a day past the
            // end of a month, February included.
            final LocalDate novaDataVencimento = LocalDate.of(dataVencimentoParcela.getYear(), dataVencimentoParcela.getMonth(), novoDiaVencimento);
            debitoParcela.setDataVencimento(novaDataVencimento);
        }
    }

    // Dia de vencimento derivado do antepenúltimo dígito do cadastro geral (0 resulta no dia 20).
    private static Integer getDiaNovoVencimento(final String cadastroGeral) {
        int digito = 0;
        final int tamanho = cadastroGeral.length();
        if (tamanho >= 3) {
            // Reads the third character from the end: for "12345", substring(2, 3) is "3", giving
            // day 13. A non-digit there makes parseInt throw NumberFormatException, and a value
            // shorter than three characters keeps digit 0 and so day 20.
            digito = Integer.parseInt(cadastroGeral.substring(tamanho - 3, tamanho - 2));
        }

        if (digito == 0) {
            return 20;
        }

        return digito + 10;
    }
}
