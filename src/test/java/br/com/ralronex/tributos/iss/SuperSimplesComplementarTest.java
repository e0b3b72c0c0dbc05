/*
 * Tests that a processed option request can be scanned again. It sets the main entity, the TOM
 * code and the validation parameter, and saves the parameters file only when none has a sector
 * yet. It imports a one-line request file and waits for processing, then asks for a complementary
 * scan and an exclusion scan, waiting after each. Finally it checks that the request's scans with
 * a file are three, all of different operation types.
 */
package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Group 56 (Simples Nacional): after a request's file is processed, gerar-complementar and gerar-exclusao each make
 * a new varredura of the request, of their operation type, which PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES runs to its
 * file in the file storage.
 */
class SuperSimplesComplementarTest extends DebitosTest {


    @Test
    void complementaryAndExclusionScansAreProcessed() {
        entidadePrincipal();
        parametro("CODIGOTOM", "7777");
        parametro("VALIDATODOSCADASTROSCNPJVEDADO", "N");
        // A saved parameters file has a sector, so this skips the setup when an earlier test or
        // run already did it.
        if (!api.get("/api/super-simples/arquivo-parametros").json().hasNonNull("setor")) {
            parametro("SIMPLESNACTIPOENTEFEDERATIVO", "M");
            api.post("/api/super-simples/arquivo-parametros",
                    SimplesNacionalParametrosTest.parametros("pendências cadastrais")).ok();
        }
        // One request line: a fresh CNPJ followed by the TOM code set above, ended by CRLF.
        byte[] arquivo = (cnpj() + "7777\r\n").getBytes(StandardCharsets.UTF_8);
        long id = api.upload("/api/super-simples/importar", "simples.txt", arquivo).ok().path("id").asLong();
        assertCompleted();

        api.post("/api/super-simples/" + id + "/gerar-complementar", null).ok();
        assertCompleted();
        api.post("/api/super-simples/" + id + "/gerar-exclusao", null).ok();
        assertCompleted();

        List<String> varreduras = jdbc.queryForList("select tipooperacao from tribsupersimplessolicvarredura where"
                + " idsolicitacao = ? and idarquivo is not null", String.class, id);
        // The three scans are the import's own plus one per generation; no duplicate types means
        // each generation added its own operation type.
        assertThat(varreduras).hasSize(3).doesNotHaveDuplicates();
    }

    private void assertCompleted() {
        JobType job = JobType.PROCESSAMENTO_ARQUIVO_SUPER_SIMPLES;
        completed(job);
    }
}
