package br.com.ralronex.tributos.jobs;

import br.com.ralronex.tributos.domain.JobType;

import org.junit.jupiter.api.Test;

/**
 * Group 2 (boletos em lote): the job that brings the bar codes and Pix QR codes of the bank's CNAB 750 return into
 * the unpaid Itaú boletos, started from its route, ends COMPLETED.
 */
class BoletosJobsTest extends JobTest {

    @Test
    void atualizacaoCodigoBarrasQrCodeEndsCompleted() {
        entidadePrincipal();
        api.get("/api/integracao-boleto/atualiza-codigo-barras-boleto-itau").ok();
        completed(JobType.ALTERA_CODIGO_BARRAS_QR_CODE);
    }
}
