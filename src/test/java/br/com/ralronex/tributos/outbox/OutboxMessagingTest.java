/*
 * Drives the outbox messaging of two tenants against a live broker. Each test seeds rows straight
 * into a tenant's database through jdbc(database), or calls the API. It then either reads what
 * reached an exchange or waits for the consumers to change the tenant's rows. listenTo declares a
 * private queue bound to an exchange, and send publishes raw JSON with optional headers under the
 * empty routing key. event builds an outbox event whose key names the tenant, and await polls a
 * value until it matches. A queue only gets messages routed after its binding exists, so listenTo
 * must run before the step that publishes.
 */
package br.com.ralronex.tributos.outbox;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.outbox.config.ErrorHandlerConfig;
import br.com.ralronex.outbox.config.OutboxConsumerConfig;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.stubs.branef.BranefStandIn;
import br.com.ralronex.tributos.debitos.Dividas;
import br.com.ralronex.tributos.dto.integracaobranef.BranefPagamentoConfirmadoPayload;
import br.com.ralronex.tributos.modos.MultiTenantIntegrationTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Messaging (RabbitMQ on localhost through the transactional outbox), multi-tenant: a producer stores an outbox
 * record in the tenant's database and the Notifier publishes it after commit to the exchange named by the aggregate
 * type, keyed by the tenant; the timer (SchedulerPublisher, every 30 s as shipped) re-sends, tenant by tenant, the
 * records left unsent; the consumers apply what Contabilidade sends back in the tenant that the message's key names,
 * and send a paid Branef boleto's notification on to Branef;
 * a message that keeps failing is re-queued three times and then sent to the global error exchange. The switches,
 * timer and exchanges are application-multitenant.yml's, as the README's multi-tenant start has them.
 */
class OutboxMessagingTest extends MultiTenantIntegrationTest {

    @Autowired
    private RabbitTemplate rabbit;

    @Autowired
    private AmqpAdmin admin;

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void republishedLotGoesOutThroughTheOutboxToItsExchange() throws Exception {
        // Bound before the republish, since a message published before the binding would not reach
        // this queue.
        String queue = listenTo("TRIBUTOS_INTEGRACAO_CONTABIL");
        long lote = loteIntegracao(DATABASE_A, 990101, "ERRO_CONTABILIZACAO");

        in(TENANT_A).post("/api/integracao-contabil/republish/" + lote, null).ok();

        // receive waits up to 10 s and returns null on timeout, which the assertion then reports.
        Message message = rabbit.receive(queue, 10_000);
        assertThat(message).as("message on TRIBUTOS_INTEGRACAO_CONTABIL").isNotNull();
        JsonNode event = objectMapper.readTree(message.getBody());
        assertThat(event.path("aggregateType").asText()).isEqualTo("TRIBUTOS_INTEGRACAO_CONTABIL");
        assertThat(event.path("aggregateId").asText()).isEqualTo(String.valueOf(lote));
        assertThat(event.path("key").asText()).isEqualTo(TENANT_A);
        // The payload travels as a JSON string inside the event, so it is parsed a second time.
        JsonNode payload = objectMapper.readTree(event.path("payload").asText());
        assertThat(payload.path("situacao").asText()).isEqualTo("AGUARDANDO_CONTABILIZACAO");
        // The event's id is the outbox row's id. The text is cast to uuid in SQL, and sended must
        // be true once the record has been published.
        assertThat(jdbc(DATABASE_A).queryForObject("select sended from outbox_data_integration_entity where id = ?::uuid",
                Boolean.class, event.path("id").asText())).isTrue();
        assertThat(situacao(DATABASE_A, lote)).isEqualTo("AGUARDANDO_CONTABILIZACAO");
    }

    @Test
    void schedulerPublisherSendsWhatWasLeftUnsentInEachTenant() throws Exception {
        asUsuarioB().get("/api/entidades/principal/entidade");
        String queue = listenTo("TRIBUTOS_INTEGRACAO_PATRIMONIAL");
        UUID id = UUID.randomUUID();
        // An unsent row dated five minutes back, written straight into tenant B's database so that
        // only the timer can publish it.
        jdbc(DATABASE_B).update("insert into outbox_data_integration_entity (id, action, aggregate_id, aggregate_type, "
                + "key, occurred_on, payload, sended) values (?, 'CREATED', '77', 'TRIBUTOS_INTEGRACAO_PATRIMONIAL', ?, ?, "
                + "'{\"id\":77}', false)", id, TENANT_B, LocalDateTime.now().minusMinutes(5));

        // 45 s covers one full 30 s timer period plus time to publish.
        Message message = rabbit.receive(queue, 45_000);
        assertThat(message).as("re-sent message").isNotNull();
        assertThat(objectMapper.readTree(message.getBody()).path("id").asText()).isEqualTo(id.toString());
        // Bound here as a UUID object, so no cast is needed, unlike the text id read from the
        // event in the first test.
        assertThat(jdbc(DATABASE_B).queryForObject("select sended from outbox_data_integration_entity where id = ?",
                Boolean.class, id)).isTrue();
    }

    @Test
    void contabilidadeUpdatesAndErrorsReachTheLotOfTheTenantTheMessageNames() throws Exception {
        long lote = loteIntegracao(DATABASE_B, 990102, "AGUARDANDO_CONTABILIZACAO");
        // The same lot id also exists in tenant A. The update keyed by TENANT_B must leave this
        // copy untouched, which the check after the update proves.
        loteIntegracao(DATABASE_A, 990102, "AGUARDANDO_CONTABILIZACAO");
        send("T5.CTB.FINANCEIRA", event(TENANT_B, OutboxActions.UPDATED, Map.of("id", lote, "situacao", "CONTABILIZADO")),
                Map.of());
        // await gives back the last value read even when it never matched, so a timeout shows up
        // as a failed comparison with that value.
        assertThat(await(() -> situacao(DATABASE_B, lote), "CONTABILIZADO")).isEqualTo("CONTABILIZADO");
        assertThat(situacao(DATABASE_A, lote)).isEqualTo("AGUARDANDO_CONTABILIZACAO");

        // The error message carries only the lot id in its payload; the text of the x-error header
        // is what must land in mensagemerro.
        send("T5.CTB.FINANCEIRA.ERRO", event(TENANT_B, OutboxActions.CREATED, Map.of("id", lote)),
                Map.of("x-error", "Conta contábil inexistente"));
        assertThat(await(() -> situacao(DATABASE_B, lote), "ERRO_CONTABILIZACAO")).isEqualTo("ERRO_CONTABILIZACAO");
        assertThat(jdbc(DATABASE_B).queryForObject("select mensagemerro from loteintegracaocontabil where id = ?",
                String.class, lote)).isEqualTo("Conta contábil inexistente");
    }

    @Test
    void patrimonialAndRefundReturnsReachTheirRecordsInTheTenantTheMessageNames() throws Exception {
        JdbcTemplate jdbc = jdbc(DATABASE_B);
        // Fixed ids are deleted first so that the inserts succeed again on a rerun against the
        // same database.
        jdbc.update("delete from integracaopatrimonial where id = 990401");
        jdbc.update("insert into integracaopatrimonial (id, entidade, exercicio, situacaointegracaopatrimonial) "
                + "values (990401, 1, ?, 'AGUARDANDO_CONTABILIZACAO')", LocalDate.now().getYear());
        jdbc.update("delete from tribdevolucaocredito where iddevolucaocredito = 990501");
        jdbc.update("insert into tribdevolucaocredito (iddevolucaocredito, valordevolucao) values (990501, 10)");

        // the patrimonial update reads whether the provisions are integrated per entity (kept from an earlier run)
        if (jdbc.queryForObject("select count(*) from parametrogeral where modulo = '05' and parametro = "
                + "'INTEGRACAOPATRIMONIALENTIDADE'", Integer.class) == 0) {
            asUsuarioB().post("/api/parametros-gerais", Map.of("modulo", "05", "parametro",
                    "INTEGRACAOPATRIMONIALENTIDADE", "valor", "N")).ok();
        }
        Supplier<String> situacaoPatrimonial = () -> jdbc.queryForObject(
                "select situacaointegracaopatrimonial from integracaopatrimonial where id = 990401", String.class);
        send("T5.CTB.PATRIMONIAL", event(TENANT_B, OutboxActions.UPDATED, Map.of("id", 990401,
                "situacao", "CONTABILIZADO")), Map.of());
        // Each step waits for its own change before the next message is sent, so the error below
        // always arrives after the update has been applied.
        assertThat(await(situacaoPatrimonial, "CONTABILIZADO")).isEqualTo("CONTABILIZADO");

        send("T5.CTB.PATRIMONIAL.ERRO", event(TENANT_B, OutboxActions.CREATED, Map.of("id", 990401)),
                Map.of("x-error", "Bem sem conta patrimonial"));
        assertThat(await(() -> jdbc.queryForObject("select mensagemerro from integracaopatrimonial where id = 990401",
                String.class), "Bem sem conta patrimonial")).isEqualTo("Bem sem conta patrimonial");
        // Once the error text has landed, the situation must also read ERRO_CONTABILIZACAO; it is
        // read once here, not awaited.
        assertThat(situacaoPatrimonial.get()).isEqualTo("ERRO_CONTABILIZACAO");

        Supplier<String> status = () -> jdbc.queryForObject(
                "select statusintegracao from tribdevolucaocredito where iddevolucaocredito = 990501", String.class);
        send("T5.CTB.RESTITUICAO", event(TENANT_B, OutboxActions.UPDATED, Map.of("id", 990501,
                "situacao", "REMESSA_GERADA")), Map.of());
        assertThat(await(status, "REMESSA_GERADA")).isEqualTo("REMESSA_GERADA");

        send("T5.CTB.RESTITUICAO.ERRO", event(TENANT_B, OutboxActions.CREATED, Map.of("id", 990501)),
                Map.of("x-error", "Conta do credor inválida"));
        // A refund's error status is ERRO_INTEGRACAO, unlike the ERRO_CONTABILIZACAO of lots and
        // patrimonial records, and its text goes to mensagemerrointegracao.
        assertThat(await(status, "ERRO_INTEGRACAO")).isEqualTo("ERRO_INTEGRACAO");
        assertThat(jdbc.queryForObject("select mensagemerrointegracao from tribdevolucaocredito "
                + "where iddevolucaocredito = 990501", String.class)).isEqualTo("Conta do credor inválida");
    }

    /**
     * A refund (group 31) of two payments in tenant A, the second of which another refund takes meanwhile: when
     * Contabilidade returns the first refund as paid, the second payment's balance no longer covers it, so the return
     * is recorded as an error and neither payment is refunded by it.
     */
    @Test
    void refundReturnedAsPaidThatAPaymentNoLongerCoversRefundsNothing() throws Exception {
        long entidade = entidadePrincipal();
        JdbcTemplate jdbc = jdbc(DATABASE_A);
        long divida = new Dividas(api, jdbc, () -> entidade).comBoleto("TXRST", 1, "Banco do Brasil", Map.of());
        String cpf = "73184529088";
        // cadastroAvulso returns the record's idkey, and the cadastro number the debt needs is
        // looked up from it.
        long cadastro = jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class,
                cadastroAvulso("Rita Restituída", cpf));
        if (api.get("/api/tributos-usuarios/FISCAL").ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", "FISCAL", "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        Api fiscal = apiAs("FISCAL");
        LocalDate vencimento = LocalDate.now().plusMonths(1);
        // A debt of 50 in two parcels of 25. Parcel p falls due p months after vencimento, so
        // parcel 1 is due two months from today and parcel 2 three months from today.
        JsonNode debito = fiscal.post("/api/debitos/manual", Map.of("exercicio", LocalDate.now().getYear(),
                "tipoCadastro", 9, "cadastroGeral", cadastro, "divida", divida, "dataLancamento", LocalDate.now().toString(),
                "tributos", List.of(Map.of("tributo", "TXRST", "valorTributo", 50, "valorRenuncia", 0, "valorBaseCalculo", 50)),
                "parcelas", List.of(1, 2).stream().map(parcela -> Map.of("parcela", parcela, "dataVencimento",
                        vencimento.plusMonths(parcela).toString(), "valor", 25, "valorBaseCalculo", 25)).toList())).ok();
        // each parcel paid with its own boleto, in a manual payment lot of a day opened for it
        LocalDate dia = LocalDate.now().minusDays(1);
        // Yesterday's daily movement is opened so the payment lots below can be dated on it.
        api.put("/api/movimentacao-diaria/abrir", List.of(dia.toString())).ok();
        List<Map<String, Object>> itens = new java.util.ArrayList<>();
        for (int parcela : List.of(1, 2)) {
            // One boleto per parcel; the response is an array, and the first element's id is kept.
            long boleto = fiscal.post("/api/gerar-boletos", Map.of("tipoBoleto", "A", "origemEmissao", "A", "debitos",
                    List.of(Map.of("idDebito", debito.path("idDebito").asLong(), "exercicio", LocalDate.now().getYear(),
                            "divida", debito.path("divida").asLong(), "subdivida", 0, "parcela", parcela)))).ok()
                    .path(0).path("id").asLong();
            // The convênio is the newest one with the given description, and the boleto's
            // nossoNumero comes from its summary.
            fiscal.post("/api/pagamento-lotes-manuais", Map.of("entidade", entidade, "exercicio", dia.getYear(), "dataLote",
                    dia.toString(), "dataMovimento", dia.toString(), "dataCredito", dia.toString(), "convenio",
                    jdbc.queryForObject("select max(id) from tribconvenio where descricao = 'Convênio DAM TXRST'", Long.class),
                    "boletos", List.of(Map.of("id", boleto, "nossoNumero", api.get("/api/bloqueto/" + boleto + "/resumo").ok()
                            .path("nossoNumero").asText())))).ok();
            // The payment made by this boleto is found through the boleto's idkey. Its three-part
            // key then asks for the matching refund item.
            Map<String, Object> pagamento = jdbc.queryForMap("select pb.entidade, pb.exerciciopagamento, pb.pagamento"
                    + " from tribpagamentobloqueto pb join tribbloqueto b on b.exerciciobloqueto = pb.exerciciobloqueto"
                    + " and b.bloqueto = pb.bloqueto where b.idkey = ?", boleto);
            // Converted to a plain map so it can be sent back unchanged as an item of the refunds
            // built below.
            itens.add(objectMapper.convertValue(fiscal.get("/api/devolucao-credito-item/by-pagamento?entidade="
                    + pagamento.get("entidade") + "&exercicioPagamento=" + pagamento.get("exerciciopagamento")
                    + "&pagamento=" + pagamento.get("pagamento")).ok(), Map.class));
        }
        // Deduction type 3 is created only when missing, because the motive below refers to it.
        if (api.get("/api/tiposdeducao/3").ok().isMissingNode()) {
            api.post("/api/tiposdeducao", Map.of("id", 3, "descricao", "Cancelamento")).ok();
        }
        long motivo = api.post("/api/motivos-deducao", Map.of("entidade", entidade, "exercicio", LocalDate.now().getYear(),
                "descricao", "Pagamento em duplicidade", "tipoDeducao", Map.of("id", 3), "tipoMotivoDesconto", 1)).ok()
                .path("id").asLong();
        // Builds a refund with the given items for the same person, motive and bank account of the
        // convênio, and returns the refund's id.
        Function<List<Map<String, Object>>, Long> restituicao = lista -> fiscal.post("/api/devolucao-credito",
                Map.of("entidade", entidade, "exercicio", LocalDate.now().getYear(), "tipo", "N", "situacao", "Aguardando",
                        "data", LocalDate.now().toString(), "dataInclusao", LocalDate.now().toString(), "pessoa",
                        Map.of("id", jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cpf)),
                        "motivoDesconto", Map.of("id", motivo), "contaBancaria", Map.of("id", jdbc.queryForObject(
                                "select max(c.id) from contabancaria c join tribconvenio v on v.entidade = c.entidade and"
                                + " v.contabancaria = c.contabancaria where v.descricao = 'Convênio DAM TXRST'", Long.class)),
                        "itens", lista)).ok().path("id").asLong();
        // The first refund covers both payments. The second covers only the second payment and is
        // confirmed at once, so that payment's balance is used up before the first refund's return
        // arrives.
        long ambos = restituicao.apply(itens);
        long segundo = restituicao.apply(List.of(itens.get(1)));
        fiscal.put("/api/devolucao-credito/confirmar-devolucao/" + segundo, null).ok();

        // Reports the refund of both payments as paid, though its second item can no longer be
        // covered.
        send("T5.CTB.RESTITUICAO", event(TENANT_A, OutboxActions.UPDATED, Map.of("id", ambos, "situacao", "DEVOLVIDA")),
                Map.of());
        Supplier<String> status = () -> jdbc.queryForObject(
                "select statusintegracao from tribdevolucaocredito where iddevolucaocredito = ?", String.class, ambos);
        assertThat(await(status, "ERRO_RETORNO")).isEqualTo("ERRO_RETORNO");
        // Every debt row of the first payment must still show zero refunded, since the failed
        // return refunds nothing.
        assertThat(jdbc.queryForList("select pd.valordevolvido from tribpagamentodebito pd join tribpagamentobloqueto pb"
                + " using (idpagamentobloqueto) where pb.pagamento = ? order by 1", BigDecimal.class,
                itens.get(0).get("pagamento"))).allMatch(valor -> valor.signum() == 0);
    }

    /**
     * A Branef boleto (POST /api/integracao-branef/debito-boleto in tenant A, whose console turns the notification on)
     * paid in a manual payment lot: while the entity has no Branef settings the payment is saved and nothing is
     * published; with the entity's settings (the Branef stand-in) the program's producer publishes the payment in its
     * transaction, the consumer notifies Branef and the control is marked sent.
     */
    @Test
    void paidBranefBoletoIsNotifiedToBranefThroughTheOutbox() throws Exception {
        long entidade = entidadePrincipal();
        JdbcTemplate jdbc = jdbc(DATABASE_A);
        long divida = new Dividas(api, jdbc, () -> entidade).comBoleto("TXBRF", 1, "Banco do Brasil", Map.of());
        String cpf = "41835076262";
        long cadastro = jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class,
                cadastroAvulso("Bruno Branef Dias", cpf));
        api.put("/api/movimentacao-diaria/abrir", List.of(LocalDate.now().toString())).ok();
        api.post("/api/tributos-usuarios", Map.of("id", "CAIXA", "nome", "Caixa", "ativo", true)).ok();
        Api caixa = apiAs("CAIXA");
        // The same charge is posted twice below, once before and once after the entity gets its
        // full settings.
        Map<String, Object> cobranca = Map.of("cpfCnpj", cpf, "tipoCadastro", 9, "cadastroGeral", cadastro,
                "valorPrincipal", 87.65, "dataVencimento", LocalDate.now().plusDays(20).toString(),
                "guiaRecolhimento", divida, "receita", "TXBRF");
        Function<Long, String> status = boleto -> jdbc.queryForObject(
                "select statusenvio from tribbranefwebhookctrl where idboleto = ?", String.class, boleto);

        // Settings holding only the entity, with no URL or credentials.
        api.post("/api/branef-configuracao", Map.of("entidade", entidade)).ok();
        long semConfiguracao = api.post("/api/integracao-branef/debito-boleto", cobranca).ok().path("idBoleto").asLong();
        assertThat(status.apply(semConfiguracao)).isEqualTo("PENDENTE");
        pagar(caixa, entidade, semConfiguracao, jdbc);
        // Counted over the whole table for this aggregate type: no outbox record may exist after
        // the payment made without settings.
        assertThat(jdbc.queryForObject("select count(*) from outbox_data_integration_entity where aggregate_type = ?",
                Integer.class, BranefPagamentoConfirmadoPayload.AGGREGATE_TYPE)).isZero();
        assertThat(status.apply(semConfiguracao)).isEqualTo("PENDENTE");

        // The entity's settings now carry the URL and credentials from STUBS, with a single
        // webhook attempt.
        api.post("/api/branef-configuracao", Map.of("entidade", entidade, "urlBase", STUBS.get(BranefStandIn.URL_SETTING),
                "login", STUBS.get(BranefStandIn.LOGIN_SETTING), "senha", STUBS.get(BranefStandIn.SENHA_SETTING),
                "maxTentativasWebhook", 1)).ok();
        long boleto = api.post("/api/integracao-branef/debito-boleto", cobranca).ok().path("idBoleto").asLong();
        pagar(caixa, entidade, boleto, jdbc);
        // The consumer acts after the payment's transaction, so the control row's ENVIADO is
        // awaited, not read once.
        assertThat(await(() -> status.apply(boleto), "ENVIADO")).isEqualTo("ENVIADO");
        JsonNode recebidas = objectMapper.readTree(new URL(STUBS.get(BranefStandIn.URL_SETTING)
                + "/api/v1/bill/webhooks/bill-payment"));
        // findParents collects every node, at any depth, that has a referenceId field; the one
        // naming this boleto is kept, and orElseThrow fails the test if none does.
        JsonNode recebida = recebidas.findParents("referenceId").stream()
                .filter(valores -> String.valueOf(boleto).equals(valores.path("referenceId").asText())).findFirst()
                .orElseThrow();
        // The amount received must equal the charge's principal of 87.65.
        assertThat(recebida.path("valorPago").decimalValue()).isEqualByComparingTo("87.65");
        // The boleto paid without settings must not appear among the received notifications, not
        // even after the settings were added.
        assertThat(recebidas.findParents("referenceId").stream().map(valores -> valores.path("referenceId").asText()))
                .doesNotContain(String.valueOf(semConfiguracao));
    }

    /** Pays the boleto today in a manual payment lot of its convênio, as the cashier's user. */
    private void pagar(Api caixa, long entidade, long boleto, JdbcTemplate jdbc) {
        // The convênio is reached from the boleto through its model, matching both entity and
        // convênio number.
        long convenio = jdbc.queryForObject("select c.id from tribbloqueto b join tribmodelobloqueto m"
                + " on m.modelobloqueto = b.modelobloqueto join tribconvenio c on c.entidade = m.entidade"
                + " and c.convenio = m.convenio where b.idkey = ?", Long.class, boleto);
        String hoje = LocalDate.now().toString();
        caixa.post("/api/pagamento-lotes-manuais", Map.of("entidade", entidade, "exercicio", LocalDate.now().getYear(),
                "dataLote", hoje, "dataMovimento", hoje, "dataCredito", hoje, "convenio", convenio, "boletos",
                List.of(Map.of("id", boleto, "nossoNumero", api.get("/api/bloqueto/" + boleto + "/resumo").ok()
                        .path("nossoNumero").asText())))).ok();
    }

    /**
     * The procuradoria's filing of a petition that tenant B does not hold fails every time: three re-sends, then the
     * global error exchange, with the queue and the error.
     */
    @Test
    void messageThatKeepsFailingEndsOnTheGlobalErrorExchange() throws Exception {
        // Bound to the global error exchange before sending, so the failed message can be caught.
        String errors = listenTo(OutboxConsumerConfig.GLOBAL_ERROR);
        // Tenant B holds no petition 990701 of 2024, so every delivery of this event fails.
        String body = objectMapper.writeValueAsString(OutboxEvent.builder().id(UUID.randomUUID())
                .occurredOn(LocalDateTime.now()).key(TENANT_B).aggregateType("PROCURADORIA").aggregateId("990701")
                .action(OutboxActions.CREATED).payload(objectMapper.writeValueAsString(Map.of("id", 990701,
                        "numeroPeticao", 990701, "exercicioPeticao", 2024, "protocoloRetorno", "0001234-56.2024")))
                .build());
        send("PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL", body, Map.of());

        Message failed = rabbit.receive(errors, 20_000);
        assertThat(failed).as("message on " + OutboxConsumerConfig.GLOBAL_ERROR).isNotNull();
        assertThat(new String(failed.getBody(), StandardCharsets.UTF_8)).isEqualTo(body);
        MessageProperties properties = failed.getMessageProperties();
        // The delivery count header reads 3 when the message is given up. The original queue is
        // named after the exchange with _QUEUE appended.
        assertThat((Integer) properties.getHeader(ErrorHandlerConfig.X_DELIVERY_COUNT)).isEqualTo(3);
        assertThat((String) properties.getHeader("x-original-queue"))
                .isEqualTo("PROCURADORIA_AJUIZAMENTO_MANIFESTACAO_FISCAL_QUEUE");
        // The stack trace names the petition as number/year, 990701/2024, from the payload's
        // numeroPeticao and exercicioPeticao.
        assertThat(properties.getHeader("x-exception-stacktrace").toString()).contains("petição 990701/2024");
    }

    /**
     * Replaces the lot with the given id in that database. The new lot has entity 1, this year,
     * today's date, type PAGAMENTO and the given situation, and the id is returned as passed.
     */
    private long loteIntegracao(String database, long id, String situacao) {
        JdbcTemplate jdbc = jdbc(database);
        jdbc.update("delete from loteintegracaocontabil where id = ?", id);
        jdbc.update("insert into loteintegracaocontabil (id, entidade, exercicio, datalote, situacaointegracaocontabil, "
                + "tipolote) values (?, 1, ?, ?, ?, 'PAGAMENTO')", id, LocalDate.now().getYear(), LocalDate.now(), situacao);
        return id;
    }

    private static String situacao(String database, long lote) {
        return jdbc(database).queryForObject(
                "select situacaointegracaocontabil from loteintegracaocontabil where id = ?", String.class, lote);
    }

    /** A queue of this test bound to the exchange (made when missing) with the empty key the sender uses. */
    private String listenTo(String exchange) {
        // The no-argument declareQueue makes a server-named, exclusive, auto-delete queue, so each
        // call gets a fresh queue that goes away with its connection.
        Queue queue = admin.declareQueue();
        admin.declareExchange(new TopicExchange(exchange));
        // On a topic exchange the empty binding key matches only the empty routing key, which is
        // the one send uses.
        admin.declareBinding(BindingBuilder.bind(queue).to(new TopicExchange(exchange)).with(""));
        return queue.getName();
    }

    /** An outbox event as the producer writes it: the key names the tenant. */
    private String event(String tenant, OutboxActions action, Map<String, Object> payload) throws Exception {
        // aggregateType is always CONTABILIDADE and aggregateId is the payload's id as text. The
        // payload map is written as a string inside the event, as the outbox stores it.
        return objectMapper.writeValueAsString(OutboxEvent.builder().id(UUID.randomUUID()).occurredOn(LocalDateTime.now())
                .key(tenant).aggregateType("CONTABILIDADE").aggregateId(String.valueOf(payload.get("id")))
                .action(action).payload(objectMapper.writeValueAsString(payload)).build());
    }

    private void send(String exchange, String body, Map<String, Object> headers) {
        MessageProperties properties = new MessageProperties();
        properties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
        // Each given header is copied onto the message; this is how the error messages carry
        // x-error.
        headers.forEach(properties::setHeader);
        rabbit.send(exchange, "", new Message(body.getBytes(StandardCharsets.UTF_8), properties));
    }

    /**
     * Polls up to 100 more times, 100 ms apart, about 10 s, and returns the last value read
     * whether or not it matched. expected must not be null, since equals is called on it.
     */
    private static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
        T current = value.get();
        for (int i = 0; i < 100 && !expected.equals(current); i++) {
            Thread.sleep(100);
            current = value.get();
        }
        return current;
    }
}
