package br.com.ralronex.tributos.arquivos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The file storage (ralronex.arquivos.*, MinIO client) against a real S3 server (S3Mock): a protest return file
 * imported through the program lands in the tenant's bucket under the id the remessa keeps.
 */
class ArquivoStorageTest extends IntegrationTest {

    @Test
    void importedReturnFileIsStoredInTheS3Server() throws Exception {
        long id = api.post("/api/protesto-remessa", Map.of("entidade", entidadePrincipal(), "exercicio", 2024))
                .ok().path("id").asLong();
        // header of a return file: record type 0, movement date at 44, count of records (0, as the remessa) at 67
        StringBuilder header = new StringBuilder("0" + " ".repeat(599));
        header.replace(44, 52, LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        header.replace(67, 71, "0000");
        byte[] content = (header + "\n").getBytes(StandardCharsets.UTF_8);

        api.upload("/api/protesto-remessa/" + id + "/importar-arquivo-retorno", "retorno.txt", content).ok();

        String arquivo = api.get("/api/protesto-remessa/" + id).ok().path("arqrecIdArquivo").asText();
        HttpResponse<byte[]> listing = S3.get("oxy--s3?list-type=2");
        String key = new String(listing.body(), StandardCharsets.UTF_8)
                .replaceAll("(?s).*<Key>([^<]*" + arquivo + ")</Key>.*", "$1");
        assertThat(key).endsWith(arquivo);
        assertThat(S3.get("oxy--s3/" + key).body()).isEqualTo(content);
    }
}
