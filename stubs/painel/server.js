// Stand-in of the painel's notification socket, the maker's socket.io server. The program's socket.io client
// (WebSocketConfiguration, setting websocket.endpoint) connects on path /socket_api_socket with the auth
// {id, vl = md5 hex of id} and emits each notification on its topic with a JSON text payload
// (NotificationWebSocketClient). This server refuses a connection whose vl does not match, keeps every event it
// receives and lists them: GET /notificacoes answers [{topic, payload, cliente, recebidaEm}], oldest first.
// Start: npm ci && npm start (port: PORT or the first argument, default 8010).
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const port = Number(process.env.PORT || process.argv[2] || 8010);
const recebidas = [];

const server = http.createServer((req, res) => {
  if (req.method === 'GET' && req.url.split('?')[0] === '/notificacoes') {
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(recebidas));
    return;
  }
  res.writeHead(404);
  res.end();
});

const io = new Server(server, { path: '/socket_api_socket', maxHttpBufferSize: 1e8 });
io.use((socket, next) => {
  const { id, vl } = socket.handshake.auth || {};
  const esperado = id && crypto.createHash('md5').update(String(id)).digest('hex');
  next(vl && vl === esperado ? undefined : new Error('não autorizado'));
});
io.on('connection', (socket) => {
  socket.onAny((topic, payload) => {
    recebidas.push({ topic, payload, cliente: socket.handshake.auth.id, recebidaEm: new Date().toISOString() });
    console.log(`notificação ${topic}`);
  });
});

server.listen(port, '127.0.0.1', () => console.log(`painel stand-in on http://localhost:${port}`));
